/*
 * Reads and writes one row of table plugin_info_board per forum board, keyed by boardCode and
 * holding the board's rule text. initDB supplies the SQL, the string primary key and an
 * InfoBoardCache. create, save and del each run one prepared statement and then refresh that
 * cache. load fills boardRule and marks the instance loaded only when a row exists, and
 * isPluginBoard uses that flag to tell whether a board belongs to this plugin.
 */
package com.alvavel.forum.plugin.info;

import cn.js.fan.base.ObjectDb;
import cn.js.fan.db.Conn;
import cn.js.fan.db.PrimaryKey;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class InfoBoardDb extends ObjectDb {
	private String boardRule;
	private String boardCode;
	private String skinCode;

	public InfoBoardDb() {
		init();
	}

	public InfoBoardDb(String boardCode) {
		// boardCode must be assigned before load, because load binds it as the only QUERY_LOAD
		// parameter.
		this.boardCode = boardCode;
		init();
		load();
	}

	public boolean create(String boardCode, String rule) {
		// rowcount stays 0 if the statement throws, so a SQL failure is logged and reported as
		// false rather than propagated.
		int rowcount = 0;
		Conn conn = null;
		try {
			conn = new Conn(connname);
			PreparedStatement ps = conn.prepareStatement(QUERY_CREATE);
			ps.setString(1, boardCode);
			ps.setString(2, rule);
			rowcount = conn.executePreUpdate();

			// The cache refresh only runs after executePreUpdate returns; a SQLException skips it.
			InfoBoardCache sc = new InfoBoardCache(this);
			sc.refreshCreate();
		} catch (SQLException e) {
			logger.error("create:" + e.getMessage());
		} finally {
			if (conn!=null) {
				conn.close();
				conn = null;
			}
		}
		return rowcount > 0 ? true : false;
	}

	/**
	 * Remove this case and refresh the cache
	 * @return
	 */
	public boolean del() {
		int rowcount = 0;
		Conn conn = null;
		try {
			conn = new Conn(connname);
			PreparedStatement ps = conn.prepareStatement(QUERY_DEL);
			ps.setString(1, boardCode);
			rowcount = conn.executePreUpdate();
			InfoBoardCache sc = new InfoBoardCache(this);
			// primaryKey gets its value only from load or save, so the cache entry dropped here is
			// the one for the board that was loaded.
			sc.refreshDel(primaryKey);
		} catch (SQLException e) {
			logger.error("del:" + e.getMessage());
		} finally {
			if (conn!=null) {
				conn.close();
				conn = null;
			}
		}
		return rowcount > 0 ? true : false;
	}

	public InfoBoardDb getInfoBoardDb(String boardCode) {
		return (InfoBoardDb) getObjectDb(boardCode);
	}

	public ObjectDb getObjectRaw(PrimaryKey pk) {
		return new InfoBoardDb(pk.getStrValue());
	}

  /**
	 * Save the data of a case, and refresh the cache
	 * @return
	 */
	public boolean save() {
		int rowcount = 0;
		Conn conn = null;

		try {
			conn = new Conn(connname);
			PreparedStatement ps = conn.prepareStatement(QUERY_SAVE);
			ps.setString(1, boardRule);
			ps.setString(2, boardCode);
			rowcount = conn.executePreUpdate();

			InfoBoardCache uc = new InfoBoardCache(this);
			// The key is set before refreshSave, so the cached entry for this boardCode is
			// refreshed even on an instance that was never loaded.
			primaryKey.setValue(boardCode);
			uc.refreshSave(primaryKey);
		} catch (SQLException e) {
			logger.error(e.getMessage());
		} finally {
			if (conn!=null) {
				conn.close();
				conn = null;
			}
		}
		return rowcount > 0 ? true : false;
	}

	/**
	 * Read property data of a case
	 */
	public void load() {
		ResultSet rs = null;
		Conn conn = new Conn(connname);

		try {
			PreparedStatement ps = conn.prepareStatement(QUERY_LOAD);
			ps.setString(1, boardCode);
			rs = conn.executePreQuery();
			// With no matching row, loaded is not set to true and boardRule keeps its previous
			// value; isPluginBoard depends on this.
			if (rs.next()) {
				boardRule = rs.getString(1);
				primaryKey.setValue(boardCode);
				loaded = true;
			}
		} catch (SQLException e) {
			logger.error("load:" + e.getMessage());
		} finally {
			if (conn!=null) {
				conn.close();
				conn = null;
			}
		}
	}

	public void setPrimaryKey() {
		this.primaryKey = new PrimaryKey("boardCode", PrimaryKey.TYPE_STRING);
	}

	public void setBoardRule(String boardRule) {
		this.boardRule = boardRule;
	}

	public void setBoardCode(String boardCode) {
		this.boardCode = boardCode;
	}

	public void setSkinCode(String skinCode) {
		this.skinCode = skinCode;
	}

	public String getBoardRule() {
		return this.boardRule;
	}

	public String getBoardCode() {
		return this.boardCode;
	}

	public String getSkinCode() {
		// Returns the constant "default" whatever setSkinCode stored; InfoViewAddMsg passes this
		// value to InfoSkin.getSkinPath.
		return "default";
	}

	public boolean isPluginBoard(String boardCode) {
		// getObjectDb resolves the board through the base class. For a code with no row, e.g. "x",
		// the returned instance is not loaded, so the result is false.
		InfoBoardDb sb = (InfoBoardDb)getObjectDb(boardCode);
		if (sb.isLoaded())
			return true;
		else
			return false;
	}

	public void initDB() {
		tableName = "plugin_info_board";
		primaryKey = new PrimaryKey("boardCode", PrimaryKey.TYPE_STRING);
		objectCache = new InfoBoardCache(this);
		// Placeholder order matches the setString calls: create binds boardCode then rule, save
		// binds rule then boardCode.
		this.QUERY_CREATE = "insert into plugin_info_board (boardCode, boardRule) values (?, ?)";
		this.QUERY_SAVE = "update plugin_info_board set boardRule=? where boardCode=?";
		this.QUERY_DEL = "delete from plugin_info_board where boardCode=?";
		this.QUERY_LOAD = "select boardRule from plugin_info_board where boardCode=?";
		this.QUERY_LIST = "select boardCode from plugin_info_board";
		this.isInitFromConfigDB = false;
	}
}
