/*
 * Checks buying from a fixed-price sale. A paid order moves gold and stock. An order the buyer
 * can't pay stays unpaid. A failing order insert gives the payment back. Each side of an order can
 * rate the other only once. Every sale comes from the fixture at 10 gold each, with a stock of 3
 * or 1.
 */
package com.alvavel.forum.plugin.auction;

import static com.alvavel.forum.plugin.auction.AuctionDataFixture.*;
import static org.junit.Assert.*;

import cn.js.fan.util.ErrMsgException;
import cn.js.fan.util.ResKeyException;

import com.alvavel.forum.Privilege;
import com.alvavel.forum.SequenceMgr;
import com.alvavel.forum.person.UserDb;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class AuctionOrderTest {
	@Test
	public void buyPaysMovesStockAndSellsOut() throws Exception {
		String seller = user("se", 0), rich = user("bu", 25), poor = user("bu", 5);
		AuctionDb ad = auction(seller, 1, 3, 0, "default");
		AuctionWorthDb aw = (AuctionWorthDb) new AuctionWorthDb().list(ad.getMsgRootId()).get(0);

		AuctionOrderDb ao = new AuctionOrderDb();
		// Buying 2 at 10 costs 20: rich goes from 25 to 5, the seller from 0 to 20, and the stock
		// from 3 to 1.
		assertTrue(ao.makeOrderForSell(aw, rich, 2));
		assertEquals(AuctionOrderDb.STATE_PAY, ao.getAuctionOrderDb(ao.getId()).getState());
		assertEquals(5, balance(rich), 0.001);
		assertEquals(20, balance(seller), 0.001);
		ad = ad.getAuctionDb(ad.getMsgRootId());
		assertEquals(1, ad.getCount());
		assertEquals(AuctionDb.STATE_SELLING, ad.getState());

		AuctionOrderDb unpaid = new AuctionOrderDb();
		// poor has 5, less than the 10 one item costs. The order is still made but left unpaid,
		// and no balance changes. It takes the last item, so the sale is sold out.
		assertTrue(unpaid.makeOrderForSell(aw, poor, 1));
		assertEquals(AuctionOrderDb.STATE_NONE, unpaid.getAuctionOrderDb(unpaid.getId()).getState());
		assertEquals(5, balance(poor), 0.001);
		assertEquals(20, balance(seller), 0.001);
		assertEquals(AuctionDb.STATE_SELLOUT, ad.getAuctionDb(ad.getMsgRootId()).getState());
	}

	@Test
	public void failedOrderInsertGivesThePaymentBack() throws Exception {
		String seller = user("se", 0), buyer = user("bu", 25);
		AuctionDb ad = auction(seller, 1, 3, 0, "default");
		AuctionWorthDb aw = (AuctionWorthDb) new AuctionWorthDb().list(ad.getMsgRootId()).get(0);
		// Makes sure the order sequence row exists, then puts an order row at curId+1, so the id
		// the next order would get is already taken and its insert fails.
		sql("insert into forum_sequence (type, curId) values (?, 1) on duplicate key update curId=curId", SequenceMgr.AuctionOrderId);
		sql("insert into plugin_auction_order (id, auctionId) select curId+1, 0 from forum_sequence where type=?", SequenceMgr.AuctionOrderId);
		try {
			new AuctionOrderDb().makeOrderForSell(aw, buyer, 2);
			fail();
		} catch (ResKeyException e) {
		}
		// The 20 taken from the buyer is returned, the seller gets nothing, and the stock stays at
		// 3.
		assertEquals(25, balance(buyer), 0.001);
		assertEquals(0, balance(seller), 0.001);
		assertEquals(3, ad.getAuctionDb(ad.getMsgRootId()).getCount());
	}

	@Test
	public void ratingOncePerSideMovesCredit() throws Exception {
		String seller = user("se", 0), buyer = user("bu", 100);
		AuctionDb ad = auction(seller, 1, 1, 0, "default");
		AuctionOrderDb ao = new AuctionOrderDb();
		ao.makeOrderForSell((AuctionWorthDb) new AuctionWorthDb().list(ad.getMsgRootId()).get(0), buyer, 1);
		ao = ao.getAuctionOrderDb(ao.getId());
		AuctionOrderMgr mgr = new AuctionOrderMgr();

		// The buyer rates the seller through parameter score and the seller rates the buyer
		// through score1; each rating becomes the other user's credit.
		assertTrue(mgr.judgeSellerScore(rate(buyer, "score", AuctionOrderDb.JUDGE_GOOD), ao));
		assertTrue(mgr.judgeBuyerScore(rate(seller, "score1", AuctionOrderDb.JUDGE_BAD), ao));
		assertEquals(AuctionOrderDb.JUDGE_GOOD, new UserDb().getUser(seller).getCredit());
		assertEquals(AuctionOrderDb.JUDGE_BAD, new UserDb().getUser(buyer).getCredit());
		assertEquals(AuctionOrderDb.JUDGE_GOOD, ao.getAuctionOrderDb(ao.getId()).getSellerScore());

		// A second rating by the buyer and a rating by a user outside the order both throw, and
		// the seller's credit keeps its first value.
		refused(mgr, buyer, true, ao);
		refused(mgr, "nobody", false, ao);
		assertEquals(AuctionOrderDb.JUDGE_GOOD, new UserDb().getUser(seller).getCredit());
	}

	/**
	 * A request whose session user is the given user, carrying one score parameter.
	 */
	static MockHttpServletRequest rate(String user, String param, int score) {
		MockHttpServletRequest r = new MockHttpServletRequest();
		r.getSession().setAttribute(Privilege.SESSION_USER, user);
		r.addParameter(param, "" + score);
		return r;
	}

	/**
	 * Fails the test if the rating call returns instead of throwing ErrMsgException.
	 */
	static void refused(AuctionOrderMgr mgr, String user, boolean sellerSide, AuctionOrderDb ao) {
		try {
			if (sellerSide)
				mgr.judgeSellerScore(rate(user, "score", AuctionOrderDb.JUDGE_BAD), ao);
			else
				mgr.judgeBuyerScore(rate(user, "score1", AuctionOrderDb.JUDGE_BAD), ao);
			fail(user);
		} catch (ErrMsgException e) {
		}
	}
}
