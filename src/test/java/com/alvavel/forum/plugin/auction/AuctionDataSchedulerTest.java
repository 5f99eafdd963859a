/*
 * Runs the auction scheduler once over three gold auctions: one ended with a bid, one ended
 * without bids, and one still open with a bid. Only the ended auction with a bid is sold. It gets
 * a paid order from buyer to seller, and 30 gold moves between them. The other two keep order id
 * -1.
 */
package com.alvavel.forum.plugin.auction;

import static com.alvavel.forum.plugin.auction.AuctionDataFixture.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class AuctionDataSchedulerTest {
	@Test
	public void endedAuctionWithBidGetsPaidOrderOthersNone() throws Exception {
		String seller = user("se", 0), buyer = user("bu", 100);
		// One second in the past counts as ended; adding an hour puts the open auction in the
		// future.
		long past = System.currentTimeMillis() - 1000;
		AuctionDb ad = auction(seller, 0, 1, past, "default");
		AuctionDb noBid = auction(seller, 0, 1, past, "default");
		AuctionDb open = auction(seller, 0, 1, past + 3600000, "default");
		for (AuctionDb a : new AuctionDb[] {ad, open}) {
			sql("insert into plugin_auction_bid (msgRootId, name, price, bidDate) values (?,?,?,?)",
					a.getMsgRootId(), buyer, 30, "" + System.currentTimeMillis());
			a.setCurBidPrice(30);
			a.save();
		}

		new AuctionSchedulerUnit().action();

		ad = ad.getAuctionDb(ad.getMsgRootId());
		assertEquals(AuctionDb.STATE_SELLOUT, ad.getState());
		AuctionOrderDb ao = new AuctionOrderDb().getAuctionOrderDb(ad.getOrderId());
		assertEquals(buyer, ao.getBuyer());
		assertEquals(seller, ao.getSeller());
		assertEquals(AuctionOrderDb.STATE_PAY, ao.getState());
		// The buyer starts at 100 and the bid was 30, so 70 is left, and the seller, starting at
		// 0, has 30.
		assertEquals(70, balance(buyer), 0.001);
		assertEquals(30, balance(seller), 0.001);
		assertEquals(-1, noBid.getAuctionDb(noBid.getMsgRootId()).getOrderId());
		assertEquals(-1, open.getAuctionDb(open.getMsgRootId()).getOrderId());
		for (AuctionDb a : new AuctionDb[] {ad, noBid, open})
			assertTrue(a.del());
	}
}
