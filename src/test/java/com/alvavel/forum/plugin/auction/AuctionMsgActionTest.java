/*
 * Drives the auction plugin's message action and views end to end. A fake multipart post is parsed
 * by FileUpload and handed to AddNew or editTopic, then the stored auction, its price rows and the
 * rendered HTML are checked. The first test posts an auction, renders the list, add, show and edit
 * views, edits it, shows that a bid blocks further edits, then deletes it. The second posts a sale
 * with two prices, edits it after it has sold out, and checks that a missing name or a bad price
 * is refused.
 */
package com.alvavel.forum.plugin.auction;

import static com.alvavel.forum.plugin.auction.AuctionDataFixture.sql;
import static org.junit.Assert.*;

import cn.js.fan.util.ErrMsgException;

import com.alvavel.forum.MsgDb;
import com.alvavel.forum.Privilege;
import com.alvavel.forum.plugin.base.IPluginMsgAction;
import com.alvavel.forum.plugin.base.IPluginUI;
import com.alvavel.kit.util.FileUpload;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class AuctionMsgActionTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own user and board
	 * names.
	 */
	String user = "s" + System.nanoTime();
	String board = "ab" + System.nanoTime();
	AuctionUnit unit = new AuctionUnit();
	IPluginMsgAction action = unit.getMsgAction();
	MockHttpServletRequest req;

	/**
	 * Takes name/value pairs, so an even number of arguments is needed. A name may repeat, which
	 * gives one field several values.
	 */
	FileUpload post(String... fields) {
		req = new MockHttpServletRequest("POST", "/") {
			public String getContentType() {
				return "multipart/form-data; boundary=XyZ";
			}
		};
		// The session user is the poster, which is why the stored auction's owner equals user.
		req.getSession().setAttribute(Privilege.SESSION_USER, user);
		String body = "";
		for (int i = 0; i < fields.length; i += 2)
			body += "--XyZ\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n";
		req.setContent((body + "--XyZ--\r\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
		FileUpload fu = new FileUpload();
		// 1 is RET_SUCCESS. A null context is fine because doUpload reads only the request.
		assertEquals(1, fu.doUpload(null, req));
		return fu;
	}

	MsgDb topic() throws Exception {
		// Registers the board with the auction plugin before the topic is posted, with a UBB bold
		// rule and the default skin.
		sql("insert into plugin_auction_board (boardCode, auctionRule, skinCode) values (?, '[b]守则[/b]', 'default')", board);
		MsgDb md = new MsgDb();
		md.create(board, user, "t", "c", -1);
		return md;
	}

	AuctionDb auction(MsgDb md) {
		return new AuctionDb().getAuctionDb(md.getId());
	}

	@Test
	public void postRenderEditAndDeleteAnAuction() throws Exception {
		MsgDb md = topic();
		FileUpload fu = post("sellType", "0", "commodityName", "相机", "count", "2", "moneyCode", "gold", "price", "10",
				"dlt", "1", "referPrice", "20", "expireDay", "3", "catalogCode", "root");
		assertTrue(unit.getPrivilege().canAddNew(req, board));
		assertTrue(action.AddNew(null, req, md, fu));
		AuctionDb ad = auction(md);
		assertEquals(user, ad.getUserName());
		assertEquals(-1, ad.getOrderId());
		// expireDay 3 puts the end exactly 3 × 86400000 ms after the begin date.
		assertEquals(3 * 86400000L, ad.getEndDate().getTime() - ad.getBeginDate().getTime());
		AuctionWorthDb aw = (AuctionWorthDb) new AuctionWorthDb().list(md.getId()).get(0);
		assertEquals("gold", aw.getMoneyCode());
		assertEquals(1, aw.getDlt(), 0);

		IPluginUI ui = unit.getUI(req, null, null);
		String list = ui.getViewListThread(board).render(0);
		assertTrue(list, list.contains("<b>守则</b>"));
		String add = ui.getViewAddMsg(board).render(1);
		// The add form must already carry a gold price field, a 30, and the image path built from
		// the default skin.
		assertTrue(add, add.contains("price_gold") && add.contains("30") && add.contains("plugin/auction/skin/default/images/zh_CN/bit.jpg"));
		String show = ui.getViewShowMsg(board, md).render(0) + ui.getViewShowMsg(board, md).render(1);
		// The remaining time starts 2|23|59|, i.e. just under the 3 days posted.
		assertTrue(show, show.contains("出售中") && show.contains("相机") && show.contains("showSpareTime('2|23|59|"));
		String edit = ui.getViewEditMsg(board, md.getId()).render(1);
		assertTrue(edit, edit.contains("value='相机'") && edit.contains("value='10.00'") && edit.contains("setCatalogCode('root')"));
		// No $ placeholder may be left unreplaced in the add or edit form.
		assertFalse(add + edit, (add + edit).contains("$"));

		// The edit sends no sellType. It changes the name, money code, price and dlt, and sets the
		// length to 5 days.
		assertTrue(action.editTopic(null, req, md, post("commodityName", "相机二", "count", "1", "moneyCode", "rmb",
				"price", "12", "dlt", "2", "referPrice", "0", "expireDay", "5")));
		ad = auction(md);
		assertEquals("相机二", ad.getName());
		assertEquals(5 * 86400000L, ad.getEndDate().getTime() - ad.getBeginDate().getTime());
		aw = (AuctionWorthDb) new AuctionWorthDb().list(md.getId()).get(0);
		assertEquals("rmb", aw.getMoneyCode());
		assertEquals(12, aw.getPrice(), 0);

		// A bid row plus curBidPrice 14 means someone has taken part, so the next edit must throw
		// and leave the name as it was.
		sql("insert into plugin_auction_bid (msgRootId, name, price, bidDate) values (?, 'bidder', 14, ?)", md.getId(), "" + System.currentTimeMillis());
		ad.setCurBidPrice(14);
		ad.save();
		try {
			action.editTopic(null, req, md, post("commodityName", "x", "count", "1", "moneyCode", "rmb", "price", "1",
					"dlt", "1", "referPrice", "0", "expireDay", "1"));
			fail();
		} catch (ErrMsgException e) {
			assertEquals(AuctionSkin.LoadString(req, "err_auction_custom_take_part_in"), e.getMessage());
		}
		assertEquals("相机二", auction(md).getName());

		// delTopic removes the auction together with its price and bid rows.
		assertTrue(action.delTopic(null, req, md));
		assertFalse(auction(md).isLoaded());
		assertEquals(0, new AuctionWorthDb().list(md.getId()).size());
		assertEquals(0, new AuctionBidDb().list(md.getId()).size());
	}

	@Test
	public void postAndEditASaleAndRefuseWrongForms() throws Exception {
		MsgDb md = topic();
		// A sale lists its prices as repeated moneyType values, each with its own price_<code>
		// field. The name holds $5 to check that it survives template filling as literal text.
		FileUpload fu = post("sellType", "1", "commodityName", "书 $5", "count", "3", "moneyType", "rmb", "price_rmb", "5",
				"moneyType", "gold", "price_gold", "50");
		assertTrue(action.AddNew(null, req, md, fu));
		assertEquals(2, new AuctionWorthDb().list(md.getId()).size());
		IPluginUI ui = unit.getUI(req, null, null);
		String show = ui.getViewShowMsg(board, md).render(1);
		// 50.00 is the gold price of 50 shown with two decimals.
		assertTrue(show, show.contains("50.00") && show.contains("buy.gif"));
		String edit = ui.getViewEditMsg(board, md.getId()).render(1);
		// The edit form ticks the gold box and keeps the literal $ in the name.
		assertTrue(edit, edit.contains("checked value='gold'") && edit.contains("value='书 $5'"));

		AuctionDb sold = auction(md);
		// Marked sold out, then edited with count 4 and only a gold price of 60. Afterwards only
		// that one price row remains, and the state is back to selling.
		sold.setState(AuctionDb.STATE_SELLOUT);
		sold.save();
		assertTrue(action.editTopic(null, req, md, post("commodityName", "书", "count", "4", "isShow", "1",
				"moneyType", "gold", "price_gold", "60")));
		AuctionWorthDb aw = (AuctionWorthDb) new AuctionWorthDb().list(md.getId()).get(0);
		assertEquals(1, new AuctionWorthDb().list(md.getId()).size());
		assertEquals(60, aw.getPrice(), 0);
		assertTrue(auction(md).isShow());
		assertEquals(AuctionDb.STATE_SELLING, auction(md).getState());

		MsgDb md2 = new MsgDb();
		md2.create(board, user, "t", "c", -1);
		// The first form lacks commodityName and the second has a price that is not a number; each
		// must throw with its own error key.
		String[][] forms = {{"sellType", "1", "count", "1", "moneyType", "gold", "price_gold", "1"},
				{"sellType", "0", "commodityName", "x", "count", "1", "moneyCode", "gold", "price", "abc", "dlt", "1",
						"referPrice", "0", "expireDay", "1"}};
		String[] keys = {"err_commodity_name", "err_price"};
		for (int i = 0; i < forms.length; i++) {
			try {
				action.AddNew(null, req, md2, post(forms[i]));
				fail();
			} catch (ErrMsgException e) {
				assertEquals(AuctionSkin.LoadString(req, keys[i]), e.getMessage());
			}
		}
		// Neither refused post leaves an auction record behind.
		assertFalse(auction(md2).isLoaded());
	}
}
