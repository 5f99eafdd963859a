/*
 * Holds one forum_user row keyed by name, loaded through UserCache: getUser asks the cache, which
 * on a miss builds new UserDb(name) and runs load. save writes the credit and removes the cached
 * entry, so the next getUser reads the row again.
 */
package com.alvavel.forum.person;

import cn.js.fan.base.ObjectDb;
import cn.js.fan.db.Conn;
import cn.js.fan.db.PrimaryKey;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A forum user, keyed by name. Only the credit is written back.
 */
public class UserDb extends ObjectDb {
	private String name;
	private String nick;
	private String email;
	private int credit;

	public UserDb() {
	}

	public UserDb(String name) {
		this.name = name;
		load();
	}

	public void initDB() {
		tableName = "forum_user";
		primaryKey = new PrimaryKey("name", PrimaryKey.TYPE_STRING);
		objectCache = new UserCache(this);
		QUERY_LOAD = "select nick, email, credit from forum_user where name=?";
		QUERY_SAVE = "update forum_user set credit=? where name=?";
		isInitFromConfigDB = false;
	}

	public ObjectDb getObjectRaw(PrimaryKey pk) {
		return new UserDb(pk.getStrValue());
	}

	public UserDb getUser(String name) {
		// The returned object may be the one held in the cache, so setCredit on it is seen by
		// every other reader of that user even before save.
		return (UserDb) getObjectDb(name);
	}

	public void load() {
		Conn conn = new Conn(connname);
		try {
			PreparedStatement ps = conn.prepareStatement(QUERY_LOAD);
			ps.setString(1, name);
			ResultSet rs = conn.executePreQuery();
			// An unknown name leaves the object unloaded, so the cache does not keep it.
			if (rs.next()) {
				nick = rs.getString(1);
				email = rs.getString(2);
				credit = rs.getInt(3);
				primaryKey.setValue(name);
				loaded = true;
			}
		} catch (SQLException e) {
			logger.error("load:" + e.getMessage());
		} finally {
			conn.close();
		}
	}

	public boolean save() {
		int rowcount = 0;
		Conn conn = new Conn(connname);
		try {
			PreparedStatement ps = conn.prepareStatement(QUERY_SAVE);
			ps.setInt(1, credit);
			ps.setString(2, name);
			rowcount = conn.executePreUpdate();
		} catch (SQLException e) {
			logger.error("save:" + e.getMessage());
		} finally {
			conn.close();
		}
		if (rowcount > 0) {
			primaryKey.setValue(name);
			// A new UserCache reaches the same shared group as objectCache. The key is set first
			// because the removal uses its text, which is the name.
			new UserCache(this).refreshSave(primaryKey);
		}
		return rowcount > 0;
	}

	public String getName() {
		return name;
	}

	public String getNick() {
		return nick;
	}

	public String getEmail() {
		return email;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}
}
