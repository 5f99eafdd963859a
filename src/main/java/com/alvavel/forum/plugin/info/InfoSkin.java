/*
 * Loads the info plugin's labels through SkinUtil under one resource name, and builds the skin
 * folder path that the views put after plugin/info/.
 */
package com.alvavel.forum.plugin.info;

import cn.js.fan.base.ISkin;
import cn.js.fan.web.SkinUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * Labels of the info plugin, from res/forum/plugin/info.properties.
 */
public class InfoSkin implements ISkin {
	public static final String code = "info";
	public static final String resName = "res.forum.plugin.info";

	public static String LoadString(HttpServletRequest request, String key) {
		return SkinUtil.LoadString(request, resName, key);
	}

	/**
	 * The folder of a skin under plugin/info/.
	 */
	public static String getSkinPath(String skinCode) {
		// For skin code default this gives skin/default.
		return "skin/" + skinCode;
	}
}
