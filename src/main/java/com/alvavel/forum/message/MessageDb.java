/*
 * The caller fills in the fields, and create writes them as one forum_short_msg row; the object is
 * not read back or cached.
 */
package com.alvavel.forum.message;

import cn.js.fan.db.Conn;
import cn.js.fan.web.Global;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * A short message to a user's message box on the site.
 */
public class MessageDb {
	public static final String USER_SYSTEM = "system";

	Logger logger = Logger.getLogger(MessageDb.class.getName());

	public String title;
	public String content;
	public String sender;
	public String receiver;
	public int type;
	public String ip;

	public MessageDb() {
	}

	/**
	 * SQL errors are logged and give false.
	 */
	public boolean create() {
		int rowcount = 0;
		Conn conn = new Conn(Global.defaultDB);
		try {
			PreparedStatement ps = conn.prepareStatement("insert into forum_short_msg (title, content, sender, receiver, type, ip, rq) values (?,?,?,?,?,?,?)");
			ps.setString(1, title);
			ps.setString(2, content);
			ps.setString(3, sender);
			ps.setString(4, receiver);
			ps.setInt(5, type);
			ps.setString(6, ip);
			// rq holds the send time as millisecond text, the form that DateUtil.parse reads back
			// as a number.
			ps.setString(7, "" + System.currentTimeMillis());
			rowcount = conn.executePreUpdate();
		} catch (SQLException e) {
			logger.error("create:" + e.getMessage());
		} finally {
			conn.close();
		}
		return rowcount > 0;
	}
}
