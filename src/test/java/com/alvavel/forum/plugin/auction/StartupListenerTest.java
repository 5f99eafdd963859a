/*
 * Checks that starting the forum's startup listener also starts a scheduler that turns an auction
 * with a bid, whose time is set one second in the past, into an order for the bidder. The listener
 * is always shut down in the finally block, even if polling fails, and the auction is deleted at
 * the end.
 */
package com.alvavel.forum.plugin.auction;

import static com.alvavel.forum.plugin.auction.AuctionDataFixture.*;
import static org.junit.Assert.*;

import cn.js.fan.web.Global;

import com.alvavel.forum.StartupListener;

import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

public class StartupListenerTest {
	@Test
	public void startedSchedulerMakesTheOrderOfAnEndedAuction() throws Exception {
		String seller = user("se", 0), buyer = user("bu", 100);
		AuctionDb ad = auction(seller, 0, 1, System.currentTimeMillis() - 1000, "default");
		sql("insert into plugin_auction_bid (msgRootId, name, price, bidDate) values (?,?,?,?)",
				ad.getMsgRootId(), buyer, 30, "" + System.currentTimeMillis());
		ad.setCurBidPrice(30);
		ad.save();

		MockServletContext context = new MockServletContext("file:/tmp/forum-webapp");
		StartupListener listener = new StartupListener();
		listener.contextInitialized(new ServletContextEvent(context));
		try {
			assertEquals(context.getRealPath("/") + "/", Global.getRealPath());
			// Polls once a second for up to ninety seconds, and stops early once the order id is
			// no longer -1, the value meaning no order yet.
			long end = System.currentTimeMillis() + 90000;
			while (ad.getAuctionDb(ad.getMsgRootId()).getOrderId() == -1 && System.currentTimeMillis() < end)
				Thread.sleep(1000);
		} finally {
			listener.contextDestroyed(new ServletContextEvent(context));
		}
		assertEquals(buyer, new AuctionOrderDb().getAuctionOrderDb(ad.getAuctionDb(ad.getMsgRootId()).getOrderId()).getBuyer());
		assertTrue(ad.del());
	}
}
