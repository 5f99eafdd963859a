/*
 * Loads the auction plugin's localized strings from its resource bundle and builds the paths of
 * skin folders.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.base.ISkin;
import cn.js.fan.web.SkinUtil;

import javax.servlet.http.HttpServletRequest;

public class AuctionSkin implements ISkin {
	public static final String resource = "res.forum.plugin.auction";

	public AuctionSkin() {
	}

	public static String LoadString(HttpServletRequest request, String key) {
		return SkinUtil.LoadString(request, resource, key);
	}

	/**
	 * Folder of a skin under plugin/auction/.
	 */
	public static String getSkinPath(String skinCode) {
		// A code such as default gives skin/default, a relative path with no leading slash.
		return "skin/" + skinCode;
	}
}
