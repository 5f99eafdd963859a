/*
 * Turns finished auctions that have no order yet into orders, on a timer. OnTimer calls action at
 * most once per interval (60000 ms), measured from lastTime. action selects every auction record
 * whose orderId is NONE_ORDER, whose endDate is before now and whose sell type is auction, reloads
 * each one and asks AuctionOrderDb to make its order. Errors are logged, not propagated.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.db.Conn;
import cn.js.fan.kernel.BaseSchedulerUnit;
import cn.js.fan.util.ErrMsgException;
import cn.js.fan.util.ResKeyException;
import cn.js.fan.util.StrUtil;
import cn.js.fan.web.Global;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class AuctionSchedulerUnit extends BaseSchedulerUnit {
	static Logger logger = Logger.getLogger(AuctionSchedulerUnit.class.getName());

	/**
	 * lastTime starts at construction, so a tick only runs action once curTime is at least 60000
	 * ms past that moment.
	 */
	public AuctionSchedulerUnit() {
		super();
		lastTime = System.currentTimeMillis();
		interval = 60000;
		name = "拍卖调度器";
	}

	public void OnTimer(long curTime) {
		try {
			// lastTime is advanced only after action returns; anything action throws lands in the
			// catch below and the next tick tries again.
			if (curTime - lastTime >= interval) {
				action();
				lastTime = curTime;
			}
		} catch (Throwable e) {
			logger.error("OnTimer:" + StrUtil.trace(e));
		}
	}

	/**
	 * Synchronized on this unit, so two calls on the same instance run one after the other.
	 */
	public synchronized void action() {
		AuctionDb ad = new AuctionDb();
		String sql = "select msgRootId from " + ad.getTableName() +
					" where orderId=? and endDate<?" +
					" and sellType=?";
		Conn conn = new Conn(Global.defaultDB);
		ResultSet rs = null;
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setInt(1, AuctionDb.NONE_ORDER);
			// The cut-off is the current time in milliseconds, bound as text.
			ps.setString(2, "" + System.currentTimeMillis());
			ps.setInt(3, AuctionDb.SELL_TYPE_AUCTION);
			rs = conn.executePreQuery();
			while (rs.next()) {
				int msgRootId = rs.getInt(1);
				// Reloading by msgRootId and rechecking orderId skips any auction that got an
				// order after the query ran.
				ad = ad.getAuctionDb(msgRootId);
				if (ad.getOrderId()==AuctionDb.NONE_ORDER) {
					// 生成订单
					AuctionOrderDb ao = new AuctionOrderDb();
					try {
						// 返回false表示无订单生成
						if (!ao.makeOrderForAuction(ad)) {
						}
					}
					catch (ErrMsgException e2) {
						logger.error("action2:" + e2.getMessage());
					}
					catch (ResKeyException e3) {
						logger.error("action3:" + e3.getMessage());
					}
				}
			}
		}
		catch (SQLException e) {
			logger.error("action:" + e.getMessage());
		}
		finally {
			if (conn!=null) {
				conn.close();
				conn = null;
			}
		}
	}
}
