/*
 * A catalogue node with its code, name and depth. Its children are read again from
 * plugin_auction_dir on each call instead of being stored.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.db.Conn;
import cn.js.fan.web.Global;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A node of the commodity catalogue (table plugin_auction_dir).
 */
public class Leaf {
	Logger logger = Logger.getLogger(Leaf.class.getName());

	private String code;
	private String name;
	/**
	 * The node's depth; DirectoryView indents by its distance from a root layer.
	 */
	private int layer;

	public Leaf(String code, String name, int layer) {
		this.code = code;
		this.name = name;
		this.layer = layer;
	}

	/**
	 * The direct children, in the order of their orders column.
	 */
	public Vector getChildren() {
		Vector v = new Vector();
		Conn conn = new Conn(Global.defaultDB);
		try {
			PreparedStatement ps = conn.prepareStatement("select code, name, layer from plugin_auction_dir where parentCode=? order by orders");
			// Children are the rows whose parentCode equals this code; a node with no children
			// gives an empty Vector.
			ps.setString(1, code);
			ResultSet rs = conn.executePreQuery();
			while (rs.next())
				v.addElement(new Leaf(rs.getString(1), rs.getString(2), rs.getInt(3)));
		} catch (SQLException e) {
			// On an SQL error the children read so far are returned.
			logger.error("getChildren:" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
		return v;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getLayer() {
		return layer;
	}
}
