/*
 * Gives read access to the auction plugin's XML settings, with helpers for the notice texts and
 * for numeric values.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.base.BaseConfig;
import cn.js.fan.util.StrUtil;
import cn.js.fan.util.XMLProperties;

import java.net.URL;
import java.net.URLDecoder;

/**
 * Reads config_auction.xml from the class path.
 */
public class AuctionConfig extends BaseConfig {
	private final String CONFIG_FILENAME = "config_auction.xml";
	private XMLProperties properties;

	public AuctionConfig() {
		// getResource returns null when the file is not on the class path, and the getFile call
		// below then throws.
		URL cfgURL = getClass().getClassLoader().getResource(CONFIG_FILENAME);
		// The URL path is decoded so escapes such as %20 in folder names become real characters
		// before the file is opened.
		properties = new XMLProperties(URLDecoder.decode(cfgURL.getFile()));
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	/**
	 * Returns -65536 when the property is absent or not numeric.
	 */
	public int getIntProperty(String name) {
		String p = getProperty(name);
		// Callers compare directly against the result, so a missing expireDayMax makes readForm
		// reject every day count.
		if (StrUtil.isNumeric(p))
			return Integer.parseInt(p);
		else
			return -65536;
	}

	public String getOrderNoticeSubject() {
		return getProperty("orderNotice.subject");
	}

	public String getOrderNoticeBody() {
		return getProperty("orderNotice.body");
	}

	public String getUbbBody() {
		return getProperty("orderNotice.ubbBody");
	}

	public String getEmailAlias() {
		return getProperty("notice.emailAlias");
	}

	public String getEmail() {
		return getProperty("notice.email");
	}
}
