/*
 * Moves amounts of one score unit between users' balances in forum_score, with the debit and the
 * credit of each payment done in one database transaction.
 */
package com.alvavel.forum.plugin;

import cn.js.fan.db.Conn;
import cn.js.fan.web.Global;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * The users' balances of one score unit, in table forum_score (userName, code, amount).
 */
public class Score {
	static Logger logger = Logger.getLogger(Score.class.getName());
	/**
	 * The unit code that every statement of this object is limited to.
	 */
	String code;

	public Score(String code) {
		this.code = code;
	}

	/**
	 * Moves amount from buyer's balance to seller's in one transaction. false, with nothing moved,
	 * when the buyer has less than amount.
	 */
	public boolean pay(String buyer, String seller, double amount) {
		boolean re = false;
		Conn conn = new Conn(Global.defaultDB);
		Connection con = conn.getCon();
		try {
			// Autocommit is turned off so the debit and the credit below are committed or rolled
			// back together.
			con.setAutoCommit(false);
			// The amount>=? guard makes the balance check and the debit one statement: with a
			// balance of 5 and an amount of 8 no row matches, the count is 0 and nothing changes.
			PreparedStatement ps = conn.prepareStatement("update forum_score set amount=amount-? where userName=? and code=? and amount>=?");
			ps.setDouble(1, amount);
			ps.setString(2, buyer);
			ps.setString(3, code);
			ps.setDouble(4, amount);
			// Exactly one row means the buyer had a row for this code with enough balance.
			if (conn.executePreUpdate() == 1) {
				// Credits the seller, creating the row with the amount when none exists yet; an
				// existing row of 3 with an amount of 8 becomes 11.
				ps = conn.prepareStatement("insert into forum_score (userName, code, amount) values (?,?,?) on duplicate key update amount=amount+?");
				ps.setString(1, seller);
				ps.setString(2, code);
				ps.setDouble(3, amount);
				ps.setDouble(4, amount);
				conn.executePreUpdate();
				con.commit();
				re = true;
			} else
				con.rollback();
		} catch (SQLException e) {
			logger.error("pay:" + e.getMessage());
			try {
				con.rollback();
			} catch (Exception e2) {
			}
		} finally {
			// The connection is closed on every path, after the commit or the rollback.
			conn.close();
		}
		return re;
	}
}
