/*
 * Reads the auction settings of a board from plugin_auction_board, keyed by board code, and serves
 * them through the object cache. A board counts as an auction board when its row loads.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.base.ObjectDb;
import cn.js.fan.db.Conn;
import cn.js.fan.db.PrimaryKey;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One row of plugin_auction_board: a board that uses the auction plugin, with its rule and skin.
 */
public class AuctionBoardDb extends ObjectDb {
	private String boardCode;
	private String auctionRule;
	private String skinCode;

	public AuctionBoardDb() {
	}

	public AuctionBoardDb(String boardCode) {
		this.boardCode = boardCode;
		init();
		load();
	}

	public AuctionBoardDb getAuctionBoardDb(String boardCode) {
		return (AuctionBoardDb) getObjectDb(boardCode);
	}

	public ObjectDb getObjectRaw(PrimaryKey pk) {
		return new AuctionBoardDb(pk.getStrValue());
	}

	public void load() {
		ResultSet rs = null;
		Conn conn = new Conn(connname);
		try {
			PreparedStatement ps = conn.prepareStatement(QUERY_LOAD);
			ps.setString(1, boardCode);
			rs = conn.executePreQuery();
			if (rs.next()) {
				auctionRule = rs.getString(1);
				skinCode = rs.getString(2);
				// The key is set only when a row is found, together with loaded.
				primaryKey.setValue(boardCode);
				// An object that stays unloaded means the board has no auction row.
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

	public boolean isPluginBoard(String boardCode) {
		// The result depends only on the boardCode argument, not on the board code of this object.
		return getAuctionBoardDb(boardCode).isLoaded();
	}

	public String getAuctionRule() {
		return auctionRule;
	}

	public String getSkinCode() {
		return skinCode;
	}

	public void initDB() {
		tableName = "plugin_auction_board";
		primaryKey = new PrimaryKey("boardCode", PrimaryKey.TYPE_STRING);
		objectCache = new AuctionBoardCache(this);
		QUERY_LOAD = "select auctionRule, skinCode from plugin_auction_board where boardCode=?";
		// QUERY_LOAD is the only query this class sets; it has no create, save or delete.
		isInitFromConfigDB = false;
	}
}
