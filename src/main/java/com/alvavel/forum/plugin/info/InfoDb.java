/*
 * Reads, creates, updates and deletes the plugin_info row of a topic, and refreshes the object
 * cache after a save or a delete. getInfoDb asks the cache by topic id, while getObjectRaw builds
 * an object by loading that row.
 */
package com.alvavel.forum.plugin.info;

import cn.js.fan.base.ObjectDb;
import cn.js.fan.db.Conn;
import cn.js.fan.db.PrimaryKey;
import cn.js.fan.util.ResKeyException;
import cn.js.fan.web.SkinUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One row of plugin_info: the info type and the author of a topic. id is the topic's id.
 */
public class InfoDb extends ObjectDb {
	private long id;
	private String typeCode;
	private String userName;

	public InfoDb() {
	}

	public InfoDb(long id) {
		this.id = id;
		load();
	}

	public void initDB() {
		tableName = "plugin_info";
		// TYPE_LONG matches the Long keys built by getInfoDb and by the refresh calls.
		primaryKey = new PrimaryKey("id", PrimaryKey.TYPE_LONG);
		objectCache = new InfoCache(this);
		QUERY_CREATE = "insert into plugin_info (id, typeCode, userName) values (?, ?, ?)";
		QUERY_SAVE = "update plugin_info set typeCode=?, userName=? where id=?";
		QUERY_DEL = "delete from plugin_info where id=?";
		QUERY_LOAD = "select typeCode, userName from plugin_info where id=?";
		isInitFromConfigDB = false;
	}

	public InfoDb getInfoDb(long id) {
		return (InfoDb) getObjectDb(Long.valueOf(id));
	}

	public ObjectDb getObjectRaw(PrimaryKey pk) {
		return new InfoDb(pk.getLongValue());
	}

	public boolean create() throws ResKeyException {
		int rowcount = 0;
		Conn conn = null;
		try {
			conn = new Conn(connname);
			PreparedStatement ps = conn.prepareStatement(QUERY_CREATE);
			// The id is the topic's id set through setId and is not generated by the table.
			ps.setLong(1, id);
			ps.setString(2, typeCode);
			ps.setString(3, userName);
			rowcount = conn.executePreUpdate();
		} catch (SQLException e) {
			logger.error("create:" + e.getMessage());
			// Unlike save and del, create reports a database error by throwing a ResKeyException
			// with the key err_db instead of only logging it.
			throw new ResKeyException(new SkinUtil(), "err_db");
		} finally {
			if (conn!=null) {
				conn.close();
				conn = null;
			}
		}
		return rowcount > 0;
	}

	public boolean save() {
		int rowcount = 0;
		Conn conn = null;
		try {
			conn = new Conn(connname);
			PreparedStatement ps = conn.prepareStatement(QUERY_SAVE);
			ps.setString(1, typeCode);
			ps.setString(2, userName);
			// The id comes last to match the where clause of QUERY_SAVE.
			ps.setLong(3, id);
			rowcount = conn.executePreUpdate();
			InfoCache ic = new InfoCache(this);
			primaryKey.setValue(Long.valueOf(id));
			// refreshSave runs even when no row matched.
			ic.refreshSave(primaryKey);
		} catch (SQLException e) {
			logger.error("save:" + e.getMessage());
		} finally {
			if (conn!=null) {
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
			ps.setLong(1, id);
			rowcount = conn.executePreUpdate();
			InfoCache ic = new InfoCache(this);
			primaryKey.setValue(Long.valueOf(id));
			// As in save, the refresh runs whether or not a row was removed.
			ic.refreshDel(primaryKey);
		} catch (SQLException e) {
			logger.error("del:" + e.getMessage());
		} finally {
			if (conn!=null) {
				conn.close();
				conn = null;
			}
		}
		return rowcount > 0;
	}

	public void load() {
		Conn conn = new Conn(connname);
		try {
			PreparedStatement ps = conn.prepareStatement(QUERY_LOAD);
			ps.setLong(1, id);
			ResultSet rs = conn.executePreQuery();
			if (rs.next()) {
				typeCode = rs.getString(1);
				userName = rs.getString(2);
				// The key and loaded are set only for a found row, so a missing row leaves loaded
				// false.
				primaryKey.setValue(Long.valueOf(id));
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

	/**
	 * Must be set before create, save or del, which all use it as the key.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public String getUserName() {
		return userName;
	}
}
