/*
 * Stores the prices of an auction in plugin_auction_worth, one row per currency. It keeps two
 * caches in step: objects by row id, and the per-topic id list held by AuctionWorthCache. list
 * reads that id list and then each row through the object cache. create and del refresh the
 * topic's list after a change, and del also refreshes the removed object.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.base.ObjectDb;
import cn.js.fan.db.Conn;
import cn.js.fan.db.PrimaryKey;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A price of an auction or sale in one currency: floor price, step and reference price for an
 * auction, the price for a sale.
 */
public class AuctionWorthDb extends ObjectDb {
	private int id;
	private long msgRootId;
	private String moneyCode;
	private double price;
	private double dlt;
	private double referPrice;

	public AuctionWorthDb() {
	}

	public AuctionWorthDb(int id) {
		this.id = id;
		init();
		load();
	}

	public ObjectDb getObjectRaw(PrimaryKey pk) {
		return new AuctionWorthDb(pk.getIntValue());
	}

	public AuctionWorthDb getAuctionWorthDb(int id) {
		// The Integer key matches the TYPE_INT primary key set in initDB.
		return (AuctionWorthDb) getObjectDb(new Integer(id));
	}

	public long[] getWorthOfAuction(long msgRootId) {
		// The result may be null, which list treats as no rows.
		return new AuctionWorthCache(this).getWorthOfAuction(msgRootId);
	}

	public Vector list(long msgRootId) {
		Vector v = new Vector();
		// The ids come as longs while row keys are ints, so each id is narrowed before the lookup.
		long[] ids = getWorthOfAuction(msgRootId);
		if (ids != null) {
			for (int i = 0; i < ids.length; i++)
				v.addElement(getAuctionWorthDb((int) ids[i]));
		}
		return v;
	}

	/**
	 * The id generated by the insert is not read back into this object.
	 */
	public boolean create() {
		int rowcount = 0;
		Conn conn = null;
		try {
			conn = new Conn(connname);
			PreparedStatement ps = conn.prepareStatement(QUERY_CREATE);
			ps.setLong(1, msgRootId);
			ps.setString(2, moneyCode);
			ps.setDouble(3, price);
			ps.setDouble(4, dlt);
			ps.setDouble(5, referPrice);
			rowcount = conn.executePreUpdate();
			// The topic's id list is refreshed only after a row was inserted, so the next list
			// call includes the new row.
			if (rowcount > 0)
				new AuctionWorthCache(this).refreshWorthOfAuction((int) msgRootId);
		} catch (SQLException e) {
			logger.error("create:" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
		return rowcount > 0;
	}

	public boolean del() {
		int rowcount = 0;
		Conn conn = null;
		try {
			conn = new Conn(connname);
			PreparedStatement ps = conn.prepareStatement(QUERY_DEL);
			ps.setInt(1, id);
			rowcount = conn.executePreUpdate();
			// Both caches are refreshed only when a row was removed: the object by its id and the
			// id list of its topic.
			if (rowcount > 0) {
				AuctionWorthCache wc = new AuctionWorthCache(this);
				// primaryKey is given this row's id before refreshDel uses it.
				primaryKey.setValue(new Integer(id));
				wc.refreshDel(primaryKey);
				// msgRootId must be set on this object, as it is for rows that come from list, so
				// that the right topic's list is refreshed.
				wc.refreshWorthOfAuction((int) msgRootId);
			}
		} catch (SQLException e) {
			logger.error("del:" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
		return rowcount > 0;
	}

	public void load() {
		ResultSet rs = null;
		Conn conn = new Conn(connname);
		try {
			PreparedStatement ps = conn.prepareStatement(QUERY_LOAD);
			ps.setInt(1, id);
			// The key is set before the query runs, so a missing row still leaves primaryKey
			// holding the id while loaded stays false.
			primaryKey.setValue(new Integer(id));
			rs = conn.executePreQuery();
			if (rs.next()) {
				msgRootId = rs.getLong(1);
				moneyCode = rs.getString(2);
				price = rs.getDouble(3);
				dlt = rs.getDouble(4);
				referPrice = rs.getDouble(5);
				// Only a found row marks the object as loaded.
				loaded = true;
			}
		} catch (SQLException e) {
			logger.error("load:" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
	}

	public void initDB() {
		tableName = "plugin_auction_worth";
		primaryKey = new PrimaryKey("id", PrimaryKey.TYPE_INT);
		objectCache = new AuctionWorthCache(this);
		QUERY_CREATE = "insert into plugin_auction_worth (msgRootId, moneyCode, price, dlt, referPrice) values (?,?,?,?,?)";
		QUERY_DEL = "delete from plugin_auction_worth where id=?";
		QUERY_LOAD = "select msgRootId, moneyCode, price, dlt, referPrice from plugin_auction_worth where id=?";
		isInitFromConfigDB = false;
	}

	public void setMsgRootId(long msgRootId) {
		this.msgRootId = msgRootId;
	}

	public void setMoneyCode(String moneyCode) {
		this.moneyCode = moneyCode;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setDlt(double dlt) {
		this.dlt = dlt;
	}

	public void setReferPrice(double referPrice) {
		this.referPrice = referPrice;
	}

	public int getId() {
		return id;
	}

	public long getMsgRootId() {
		return msgRootId;
	}

	public String getMoneyCode() {
		return moneyCode;
	}

	public double getPrice() {
		return price;
	}

	public double getDlt() {
		return dlt;
	}

	public double getReferPrice() {
		return referPrice;
	}
}
