/*
 * Looks up one catalogue node by its code in plugin_auction_dir and opens a connection for each
 * call. The returned Leaf fetches its own children when asked.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.db.Conn;
import cn.js.fan.web.Global;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * The commodity catalogue; its top node is the leaf "root".
 */
public class Directory {
	Logger logger = Logger.getLogger(Directory.class.getName());

	public Directory() {
	}

	/**
	 * null when no leaf has this code.
	 */
	public Leaf getLeaf(String code) {
		Leaf lf = null;
		Conn conn = new Conn(Global.defaultDB);
		try {
			PreparedStatement ps = conn.prepareStatement("select name, layer from plugin_auction_dir where code=?");
			ps.setString(1, code);
			ResultSet rs = conn.executePreQuery();
			// Only the first matching row is used.
			if (rs.next())
				lf = new Leaf(code, rs.getString(1), rs.getInt(2));
		} catch (SQLException e) {
			// A database error also gives null, the same as an unknown code.
			logger.error("getLeaf:" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
		return lf;
	}
}
