/*
 * Each call opens its own connection, raises the counter for the type and reads it back on that
 * same connection; a failure is logged and gives -1.
 */
package com.alvavel.forum;

import cn.js.fan.db.Conn;
import cn.js.fan.web.Global;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Increasing ids per type from table forum_sequence. The row is raised and read in one statement
 * (LAST_INSERT_ID belongs to the connection), so two callers never get the same id.
 */
public class SequenceMgr {
	static Logger logger = Logger.getLogger(SequenceMgr.class.getName());

	public static final int ShopId = 1;
	public static final int AuctionOrderId = 2;
	public static final int MsgId = 3;

	public static long nextID(int type) {
		long id = -1;
		Conn conn = new Conn(Global.defaultDB);
		try {
			// The first call for a type inserts curId 1; later calls hit the duplicate key and add
			// one, so the ids run 1, 2, 3. This needs type to be a unique key of forum_sequence.
			PreparedStatement ps = conn.prepareStatement("insert into forum_sequence (type, curId) values (?, LAST_INSERT_ID(1)) on duplicate key update curId=LAST_INSERT_ID(curId+1)");
			ps.setInt(1, type);
			conn.executePreUpdate();
			conn.prepareStatement("select LAST_INSERT_ID()");
			ResultSet rs = conn.executePreQuery();
			if (rs.next())
				id = rs.getLong(1);
		} catch (SQLException e) {
			logger.error("nextID:" + e.getMessage());
		} finally {
			conn.close();
		}
		return id;
	}
}
