/*
 * Checks that a gold payment moves the amount from buyer to seller, and that a payment larger than
 * the buyer's balance is refused and changes nothing.
 */
package com.alvavel.forum.plugin;

import static org.junit.Assert.*;

import cn.js.fan.db.Conn;
import cn.js.fan.web.Global;

import java.sql.ResultSet;

import org.junit.Test;

public class ScoreTest {
	/**
	 * A user with no gold row counts as 0, which is where the seller starts.
	 */
	static double amount(String user) throws Exception {
		Conn conn = new Conn(Global.defaultDB);
		try {
			conn.prepareStatement("select amount from forum_score where code='gold' and userName=?").setString(1, user);
			ResultSet rs = conn.executePreQuery();
			return rs.next() ? rs.getDouble(1) : 0;
		} finally {
			conn.close();
		}
	}

	@Test
	public void payMovesOnlyWhatTheBuyerHas() throws Exception {
		String buyer = "b" + System.nanoTime(), seller = "s" + System.nanoTime();
		Conn conn = new Conn(Global.defaultDB);
		conn.prepareStatement("insert into forum_score (userName, code, amount) values (?, 'gold', 100)").setString(1, buyer);
		conn.executePreUpdate();
		conn.close();
		ScoreUnit su = new ScoreMgr().getScoreUnit("gold");
		assertTrue(su.getScore().pay(buyer, seller, 60.5));
		assertEquals(39.5, amount(buyer), 0.001);
		assertEquals(60.5, amount(seller), 0.001);
		// After paying 60.5 out of 100 the buyer has 39.5, so a payment of 40 is refused and both
		// balances stay as they were.
		assertFalse(su.getScore().pay(buyer, seller, 40));
		assertEquals(39.5, amount(buyer), 0.001);
		assertEquals(60.5, amount(seller), 0.001);
	}
}
