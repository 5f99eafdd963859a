/*
 * Shared helpers for the auction tests, reading and writing rows directly through Conn; each
 * helper opens its own connection and closes it in finally. user makes a uniquely named forum user
 * with a given gold balance. auction makes a topic, its auction record and one gold price row,
 * then returns the reloaded record.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.db.Conn;
import cn.js.fan.web.Global;

import com.alvavel.forum.MsgDb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

class AuctionDataFixture {
	static void sql(String sql, Object... args) throws Exception {
		Conn conn = new Conn(Global.defaultDB);
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			// The arguments bind in order to the ? marks, starting at index 1.
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			conn.executePreUpdate();
		} finally {
			conn.close();
		}
	}

	static double balance(String user) throws Exception {
		Conn conn = new Conn(Global.defaultDB);
		try {
			PreparedStatement ps = conn.prepareStatement("select amount from forum_score where userName=? and code='gold'");
			ps.setString(1, user);
			ResultSet rs = conn.executePreQuery();
			// A user without a gold row reads as 0.
			return rs.next() ? rs.getDouble(1) : 0;
		} finally {
			conn.close();
		}
	}

	/** A user with that much gold. */
	static String user(String prefix, double gold) throws Exception {
		String name = prefix + System.nanoTime();
		sql("insert into forum_user (name, nick, email) values (?,?,?)", name, name, name + "@localhost");
		sql("insert into forum_score (userName, code, amount) values (?,'gold',?)", name, gold);
		return name;
	}

	/** A topic with its auction (sellType 0) or sale (1) priced in gold, ending at endDate. */
	static AuctionDb auction(String seller, int sellType, int count, long endDate, String shopDir) throws Exception {
		MsgDb md = new MsgDb();
		// replyid -1 makes the message a topic, and its id becomes the auction's msgRootId.
		md.create("b", seller, "t", "c", -1);
		AuctionDb ad = new AuctionDb();
		ad.setmsgRootId(md.getId());
		ad.setName("商品");
		ad.setUserName(seller);
		ad.setSellType(sellType);
		ad.setCount(count);
		ad.setEndDate(new java.util.Date(endDate));
		ad.setShopDir(shopDir);
		ad.create();
		AuctionWorthDb aw = new AuctionWorthDb();
		aw.setMsgRootId(ad.getMsgRootId());
		aw.setMoneyCode("gold");
		// Every fixture auction is priced 10 with dlt 1 in gold; the tests' sums depend on this,
		// e.g. buying 2 costs 20.
		aw.setPrice(10);
		aw.setDlt(1);
		aw.create();
		// Returns a record freshly loaded by msgRootId rather than the object just built.
		return ad.getAuctionDb(ad.getMsgRootId());
	}
}
