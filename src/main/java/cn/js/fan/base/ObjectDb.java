/*
 * Base of the table-backed objects. A subclass's initDB sets the table, key template, cache and
 * SQL. getObjectDb copies the key template, fills in a value and hands it to the cache, which
 * loads a fresh object on a miss. list runs a query whose first column holds key values and turns
 * each row into a cached object.
 */
package cn.js.fan.base;

import cn.js.fan.db.Conn;
import cn.js.fan.db.PrimaryKey;
import cn.js.fan.web.Global;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A row of a table, read through a cache. initDB() of a subclass names the table, its key, its
 * cache and its SQL; the constructor runs it.
 */
public abstract class ObjectDb {
	public String connname = Global.defaultDB;
	public Logger logger = Logger.getLogger(getClass().getName());
	public String tableName;
	public PrimaryKey primaryKey;
	public ObjectCache objectCache;
	public String QUERY_CREATE, QUERY_SAVE, QUERY_LOAD, QUERY_DEL, QUERY_LIST;
	public boolean isInitFromConfigDB = false;
	protected boolean loaded = false;

	/**
	 * initDB runs inside this constructor, before any subclass field initializer, so a value it
	 * stored in a subclass field would be overwritten; the initDB methods shown set only fields of
	 * this class.
	 */
	public ObjectDb() {
		init();
	}

	public void init() {
		initDB();
	}

	public abstract void initDB();

	public abstract ObjectDb getObjectRaw(PrimaryKey pk);

	/**
	 * key is a String, Integer or Long, or the map of a compound key (primaryKey.getKeys()).
	 */
	public ObjectDb getObjectDb(Object key) {
		// A copy, so filling in the value leaves this object's own primaryKey unchanged.
		PrimaryKey pk = (PrimaryKey) primaryKey.clone();
		pk.setValue(key);
		return objectCache.getObjectDb(pk);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public String getTableName() {
		return tableName;
	}

	public Vector list(String sql) {
		return listRows(sql, 0, Integer.MAX_VALUE);
	}

	/**
	 * The rows from start to end of the query, counted from 0, both included.
	 */
	public Vector list(String sql, int start, int end) {
		return listRows(sql, start, end);
	}

	Vector listRows(String sql, int start, int end) {
		Vector v = new Vector();
		Conn conn = new Conn(connname);
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			ResultSet rs = conn.executePreQuery();
			// absolute(start) puts the cursor on row start counted from 1, so the next() below
			// lands on row start counted from 0: with start 2 and end 4, the rows at 2, 3 and 4
			// are read. Past the end, absolute fails and the list is empty.
			if (start > 0 && !rs.absolute(start))
				return v;
			for (int i = start; i <= end && rs.next(); i++)
				v.addElement(getObjectDb(rs.getObject(1)));
		} catch (SQLException e) {
			logger.error("list:" + e.getMessage());
		} finally {
			conn.close();
		}
		return v;
	}
}
