/*
 * Carries a bundle key and the skin whose resName names the bundle. Plain getMessage() gives the
 * key itself; getMessage(request) gives the label, or the key when the bundle lacks it.
 */
package cn.js.fan.util;

import cn.js.fan.web.SkinUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * An error named by a key of a skin's resource bundle; getMessage(request) gives its text.
 */
public class ResKeyException extends Exception {
	SkinUtil skin;
	String key;

	public ResKeyException(SkinUtil skin, String key) {
		super(key);
		this.skin = skin;
		this.key = key;
	}

	public String getMessage(HttpServletRequest request) {
		return SkinUtil.LoadString(request, skin.resName, key);
	}
}
