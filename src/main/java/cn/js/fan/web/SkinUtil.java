/*
 * Looks up labels by key in the ResourceBundle named by resName, always for the Simplified Chinese
 * locale.
 */
package cn.js.fan.web;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Labels from the resource bundles (UTF-8 properties files on the class path).
 */
public class SkinUtil {
	public String resName = "res.fan";

	public SkinUtil() {
	}

	/**
	 * A missing key gives the key itself.
	 */
	public static String LoadString(HttpServletRequest request, String resName, String key) {
		try {
			// For "res.fan" the bundle is looked up as res/fan_zh_CN first, then falls back along
			// the usual ResourceBundle chain.
			return ResourceBundle.getBundle(resName, getLocale(request)).getString(key);
		} catch (MissingResourceException e) {
			Logger.getLogger(SkinUtil.class.getName()).error("LoadString:" + resName + " " + key);
			return key;
		}
	}

	/**
	 * The site's labels are Chinese.
	 */
	public static Locale getLocale(HttpServletRequest request) {
		// The request is not consulted.
		return Locale.SIMPLIFIED_CHINESE;
	}
}
