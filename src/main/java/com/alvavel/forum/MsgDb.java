/*
 * Holds one forum_msg row, loaded through MsgCache: getMsgDb asks the cache, which on a miss
 * builds new MsgDb(id) and runs load. A no-argument MsgDb loads nothing and serves as the entry
 * point for lookups, create and delTopic. create takes the id from SequenceMgr, works out the
 * topic's root, inserts the row and clears the count group. delTopic collects a topic's ids,
 * deletes its rows and drops each id from the cache. Invalidation goes through a new MsgCache,
 * which reaches the same shared RMCache groups as objectCache.
 */
package com.alvavel.forum;

import cn.js.fan.base.ObjectDb;
import cn.js.fan.db.Conn;
import cn.js.fan.db.PrimaryKey;
import cn.js.fan.util.ResKeyException;
import cn.js.fan.web.SkinUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A forum message: a topic (replyid -1, rootid its own id) or a reply in a topic.
 */
public class MsgDb extends ObjectDb {
	private long id;
	private long rootid;
	/**
	 * -1 is the replyid of a topic; this default stays unless load or create sets another value.
	 */
	private long replyid = -1;
	private String boardcode;
	private String name;

	public MsgDb() {
	}

	public MsgDb(long id) {
		this.id = id;
		load();
	}

	public void initDB() {
		tableName = "forum_msg";
		primaryKey = new PrimaryKey("id", PrimaryKey.TYPE_LONG);
		objectCache = new MsgCache(this);
		QUERY_CREATE = "insert into forum_msg (id, rootid, replyid, boardcode, name, title, content) values (?,?,?,?,?,?,?)";
		QUERY_LOAD = "select rootid, replyid, boardcode, name from forum_msg where id=?";
		QUERY_DEL = "delete from forum_msg where rootid=?";
		QUERY_LIST = "select id from forum_msg where rootid=?";
		isInitFromConfigDB = false;
	}

	public ObjectDb getObjectRaw(PrimaryKey pk) {
		return new MsgDb(pk.getLongValue());
	}

	public MsgDb getMsgDb(long id) {
		return (MsgDb) getObjectDb(Long.valueOf(id));
	}

	/**
	 * Stores a new message. replyid -1 makes a topic; otherwise the message is a reply in the
	 * topic of the message replyid.
	 */
	public boolean create(String boardcode, String name, String title, String content, long replyid) throws ResKeyException {
		id = SequenceMgr.nextID(SequenceMgr.MsgId);
		// A reply takes the root of the message it answers: topic 10 has rootid 10, and a reply 11
		// to 10 and a reply 12 to 11 both get rootid 10.
		rootid = replyid == -1 ? id : getMsgDb(replyid).getRootid();
		this.replyid = replyid;
		this.boardcode = boardcode;
		this.name = name;
		int rowcount = 0;
		Conn conn = new Conn(connname);
		try {
			PreparedStatement ps = conn.prepareStatement(QUERY_CREATE);
			ps.setLong(1, id);
			ps.setLong(2, rootid);
			ps.setLong(3, replyid);
			ps.setString(4, boardcode);
			ps.setString(5, name);
			ps.setString(6, title);
			ps.setString(7, content);
			rowcount = conn.executePreUpdate();
		} catch (SQLException e) {
			logger.error("create:" + e.getMessage());
			throw new ResKeyException(new SkinUtil(), "err_db");
		} finally {
			conn.close();
		}
		// Only a stored row marks the object as loaded. A new message cannot be in the cache yet,
		// so only the counts are cleared.
		loaded = rowcount > 0;
		if (loaded) {
			primaryKey.setValue(Long.valueOf(id));
			new MsgCache(this).refreshCreate();
		}
		return loaded;
	}

	public void load() {
		Conn conn = new Conn(connname);
		try {
			PreparedStatement ps = conn.prepareStatement(QUERY_LOAD);
			ps.setLong(1, id);
			ResultSet rs = conn.executePreQuery();
			if (rs.next()) {
				rootid = rs.getLong(1);
				replyid = rs.getLong(2);
				boardcode = rs.getString(3);
				name = rs.getString(4);
				// The key gets the id, so this object matches the cache key it is stored under.
				primaryKey.setValue(Long.valueOf(id));
				loaded = true;
			}
		} catch (SQLException e) {
			logger.error("load:" + e.getMessage());
		} finally {
			conn.close();
		}
	}

	/**
	 * Deletes the topic id with all its replies. The forum's own pages pass flags this core has
	 * no use for in the boolean.
	 */
	public boolean delTopic(long id, boolean flag) throws ResKeyException {
		Vector ids = new Vector();
		int rowcount = 0;
		Conn conn = new Conn(connname);
		try {
			PreparedStatement ps = conn.prepareStatement(QUERY_LIST);
			ps.setLong(1, id);
			ResultSet rs = conn.executePreQuery();
			// All ids are read before the delete is prepared, because preparing closes this
			// query's statement and its result set.
			while (rs.next())
				ids.addElement(Long.valueOf(rs.getLong(1)));
			ps = conn.prepareStatement(QUERY_DEL);
			// Deletes by rootid, so a topic's id removes the topic and all its replies; a reply's
			// id matches no rootid, deletes nothing and returns false.
			ps.setLong(1, id);
			rowcount = conn.executePreUpdate();
		} catch (SQLException e) {
			logger.error("delTopic:" + e.getMessage());
			throw new ResKeyException(new SkinUtil(), "err_db");
		} finally {
			conn.close();
		}
		MsgCache mc = new MsgCache(this);
		for (int i = 0; i < ids.size(); i++) {
			// Each id gets its own copy of the key template, so the cache entry and the counts are
			// dropped for every deleted message.
			PrimaryKey pk = (PrimaryKey) primaryKey.clone();
			pk.setValue(ids.elementAt(i));
			mc.refreshDel(pk);
		}
		return rowcount > 0;
	}

	public long getId() {
		return id;
	}

	public long getRootid() {
		return rootid;
	}

	public long getReplyid() {
		return replyid;
	}

	public String getboardcode() {
		return boardcode;
	}

	public String getName() {
		return name;
	}
}
