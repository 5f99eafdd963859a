/*
 * Reads the bids of one auction from plugin_auction_bid, highest price first, and deletes single
 * bids by id. Each list call opens its own connection and builds new AuctionBidDb objects that
 * hold the row values. getLastBid is the first element of that list.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.db.Conn;
import cn.js.fan.util.DateUtil;
import cn.js.fan.web.Global;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A bid on an auction. Bids are written by a forum page outside this plugin, so they are read
 * straight from the table and never cached.
 */
public class AuctionBidDb {
	Logger logger = Logger.getLogger(AuctionBidDb.class.getName());
	String connname = Global.defaultDB;
	/**
	 * Ties on price are broken by id descending, so among equal prices the most recently inserted
	 * row comes first; getLastBid relies on this order.
	 */
	final String QUERY_LIST = "select id, name, price, bidDate from plugin_auction_bid where msgRootId=? order by price desc, id desc";

	private int id;
	private String name;
	private double price;
	private Date bidDate;

	public AuctionBidDb() {
	}

	public Vector list(long msgRootId) {
		Vector v = new Vector();
		Conn conn = new Conn(connname);
		try {
			PreparedStatement ps = conn.prepareStatement(QUERY_LIST);
			ps.setLong(1, msgRootId);
			ResultSet rs = conn.executePreQuery();
			while (rs.next()) {
				AuctionBidDb abd = new AuctionBidDb();
				abd.id = rs.getInt(1);
				abd.name = rs.getString(2);
				abd.price = rs.getDouble(3);
				// The date column is read as text and parsed by DateUtil.
				abd.bidDate = DateUtil.parse(rs.getString(4));
				v.addElement(abd);
			}
		} catch (SQLException e) {
			// On an SQL error the bids read so far are returned, which may be none.
			logger.error("list:" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
		return v;
	}

	/**
	 * The highest bid, the latest one among equal prices; null when the auction has none.
	 */
	public AuctionBidDb getLastBid(long msgRootId) {
		Vector v = list(msgRootId);
		return v.size() > 0 ? (AuctionBidDb) v.get(0) : null;
	}

	public boolean del() {
		int rowcount = 0;
		Conn conn = new Conn(connname);
		try {
			PreparedStatement ps = conn.prepareStatement("delete from plugin_auction_bid where id=?");
			// Uses the id of a row obtained from list; on a newly built object the id is 0.
			ps.setInt(1, id);
			rowcount = conn.executePreUpdate();
		} catch (SQLException e) {
			logger.error("del:" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
		// A failed statement also gives false.
		return rowcount > 0;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public Date getBidDate() {
		return bidDate;
	}
}
