/*
 * Handles the auction side of posting, editing and deleting forum topics. readForm checks the
 * form, copies it into an AuctionDb and builds the unsaved AuctionWorthDb price rows. The auction
 * row is stored first, and then the worth rows with its topic id. Replies, quick replies and
 * single-message deletes do nothing and return true.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.util.ErrMsgException;
import cn.js.fan.util.ResKeyException;
import cn.js.fan.util.StrUtil;

import com.alvavel.forum.MsgDb;
import com.alvavel.forum.plugin.ScoreMgr;
import com.alvavel.forum.plugin.ScoreUnit;
import com.alvavel.forum.plugin.base.IPluginMsgAction;
import com.alvavel.kit.util.FileUpload;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Keeps the AuctionDb row of a topic and its AuctionWorthDb rows in step with the forms FORM_ADD,
 * FORM_EDIT_AUCTION and FORM_EDIT_SELL. Replies carry no auction data.
 */
public class AuctionMsgAction implements IPluginMsgAction {
	Logger logger;

	public AuctionMsgAction() {
		logger = Logger.getLogger(this.getClass().getName());
	}

	/**
	 * The seller is the topic's author and the auction's key the topic id. An auction begins now
	 * and ends after the chosen days.
	 */
	public boolean AddNew(ServletContext application, HttpServletRequest request, MsgDb md, FileUpload fu) throws ErrMsgException {
		String sellType = StrUtil.getNullStr(fu.getFieldValue("sellType"));
		// Only the texts 0 and 1 pass, so the parseInt below cannot fail.
		if (!sellType.equals("0") && !sellType.equals("1"))
			throw err(request, "err_sell_type");
		AuctionDb ad = new AuctionDb();
		ad.setmsgRootId(md.getId());
		ad.setUserName(md.getName());
		ad.setSellType(Integer.parseInt(sellType));
		AuctionShopDb as = new AuctionShopDb();
		as = as.getAuctionShopDb(md.getName());
		// A seller who has a shop row is a shop user; everyone else is a person.
		ad.setUserType(as.isLoaded() ? AuctionDb.USER_TYPE_SHOP : AuctionDb.USER_TYPE_PERSON);
		ad.setShopDir(AuctionShopDirDb.DEFAULT);
		ad.setCatalogCode("");
		ad.setBeginDate(new Date());
		// The form is read before create, so a wrong field throws with nothing stored.
		Vector worths = readForm(request, fu, ad);
		try {
			if (!ad.create())
				return false;
		} catch (ResKeyException e) {
			throw new ErrMsgException(e.getMessage(request));
		}
		// false when any worth row failed to insert; the auction row stays stored.
		return createWorths(worths, ad.getMsgRootId());
	}

	/**
	 * Once a bid is in, the auction cannot change. The worth rows are replaced by those of the form.
	 */
	public synchronized boolean editTopic(ServletContext application, HttpServletRequest request, MsgDb md, FileUpload fu) throws ErrMsgException {
		// Only the topic itself, with replyid -1, carries an auction; editing a reply succeeds
		// without doing anything. The method is synchronized, so edits through one instance do not
		// interleave their deletes and inserts of worth rows.
		if (md.getReplyid() != -1)
			return true;
		// a copy read from the table: the cached object changes only through save()
		AuctionDb ad = new AuctionDb(md.getId());
		if (!ad.isLoaded())
			throw err(request, "err_fail_add_auction");
		// The current bid price is read from this new copy, and 0 is taken to mean no bid yet.
		if (ad.getCurBidPrice() != 0)
			throw err(request, "err_auction_custom_take_part_in");
		// readForm changes ad only in memory and throws before anything is stored.
		Vector worths = readForm(request, fu, ad);
		// The auction is saved before the old worth rows are removed, so a failed save leaves
		// those rows untouched.
		if (!ad.save())
			return false;
		AuctionWorthDb aw = new AuctionWorthDb();
		Iterator ir = aw.list(ad.getMsgRootId()).iterator();
		while (ir.hasNext()) {
			aw = (AuctionWorthDb) ir.next();
			// Rows are deleted one at a time through del, so each deletion refreshes the caches.
			aw.del();
		}
		return createWorths(worths, ad.getMsgRootId());
	}

	/**
	 * Reads the fields of the add and edit forms into ad and returns the worth rows they give, not
	 * yet stored. Nothing is stored when a field is missing or wrong.
	 */
	Vector readForm(HttpServletRequest request, FileUpload fu, AuctionDb ad) throws ErrMsgException {
		String name = StrUtil.getNullStr(fu.getFieldValue("commodityName")).trim();
		if (name.equals(""))
			throw err(request, "err_commodity_name");
		int count = getInt(fu.getFieldValue("count"));
		if (count <= 0)
			throw err(request, "err_count");
		Vector v = new Vector();
		ScoreMgr sm = new ScoreMgr();
		// An auction gets one worth row with floor price, step and reference price; a sale gets
		// one row per chosen currency that carries only a price.
		if (ad.getSellType() == AuctionDb.SELL_TYPE_AUCTION) {
			AuctionWorthDb aw = newWorth(request, sm, fu.getFieldValue("moneyCode"), fu.getFieldValue("price"));
			// The step must be above zero, while the reference price may be zero.
			aw.setDlt(getPrice(request, fu.getFieldValue("dlt"), false));
			aw.setReferPrice(getPrice(request, fu.getFieldValue("referPrice"), true));
			v.addElement(aw);
			int days = getInt(fu.getFieldValue("expireDay"));
			// The number of days must be from 1 to expireDayMax.
			if (days <= 0 || days > new AuctionConfig().getIntProperty("expireDayMax"))
				throw err(request, "err_expire_day");
			// The L suffix keeps the product a long: 30 days give 2592000000 ms, which would
			// overflow an int.
			ad.setEndDate(new Date(ad.getBeginDate().getTime() + days * 86400000L));
		} else {
			String[] codes = fu.getFieldValues("moneyType");
			// Each chosen currency takes its price from the field named price_ followed by its
			// code.
			for (int i = 0; codes != null && i < codes.length; i++)
				v.addElement(newWorth(request, sm, codes[i], fu.getFieldValue("price_" + codes[i])));
			if (v.size() == 0)
				throw err(request, "err_want_money_type");
		}
		ad.setName(name);
		ad.setCount(count);
		// Every add or edit sets the auction back to selling.
		ad.setState(AuctionDb.STATE_SELLING);
		ad.setShow("1".equals(fu.getFieldValue("isShow")));
		// shopDir and catalogCode change only when the form sends them, so an edit without these
		// fields keeps the stored values.
		if (fu.getFieldValue("shopDir") != null)
			ad.setShopDir(fu.getFieldValue("shopDir"));
		if (fu.getFieldValue("catalogCode") != null)
			ad.setCatalogCode(fu.getFieldValue("catalogCode"));
		return v;
	}

	AuctionWorthDb newWorth(HttpServletRequest request, ScoreMgr sm, String moneyCode, String price) throws ErrMsgException {
		// A null code, an unknown code and a unit not marked for exchange all fail the same way.
		ScoreUnit su = moneyCode == null ? null : sm.getScoreUnit(moneyCode);
		if (su == null || !su.isExchange())
			throw err(request, "err_money_code");
		AuctionWorthDb aw = new AuctionWorthDb();
		aw.setMoneyCode(moneyCode);
		aw.setPrice(getPrice(request, price, false));
		return aw;
	}

	boolean createWorths(Vector worths, long msgRootId) {
		boolean re = true;
		Iterator ir = worths.iterator();
		while (ir.hasNext()) {
			AuctionWorthDb aw = (AuctionWorthDb) ir.next();
			aw.setMsgRootId(msgRootId);
			// create is called before the &&, so it runs for every row even after a failure; the
			// result is false if any insert failed.
			re = aw.create() && re;
		}
		return re;
	}

	double getPrice(HttpServletRequest request, String value, boolean canZero) throws ErrMsgException {
		double d = -1;
		try {
			d = Double.parseDouble(value.trim());
		} catch (Exception e) {
		}
		// A null or unparsable value leaves d at -1. NaN also fails because it is not above zero.
		// Zero passes only when canZero is set, and infinity never passes.
		if (!(d > 0 || canZero && d == 0) || Double.isInfinite(d))
			throw err(request, "err_price");
		return d;
	}

	int getInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			// Every caller rejects -1 as not positive.
			return -1;
		}
	}

	/**
	 * This builds the exception but does not throw it; callers throw the result. The text comes
	 * from the auction resource bundle.
	 */
	ErrMsgException err(HttpServletRequest request, String key) {
		return new ErrMsgException(AuctionSkin.LoadString(request, key));
	}

	public boolean AddQuickReply(ServletContext application, HttpServletRequest request, long replyMsgId) throws ErrMsgException {
		return true;
	}

	/**
	 * Deletes the auction of a topic with its worth rows and bids.
	 */
	public boolean delTopic(ServletContext application, HttpServletRequest request, MsgDb md) throws ErrMsgException {
		// Only a topic with replyid -1 has an auction; deleting a reply leaves the auction as it
		// is.
		if (md.getReplyid() == -1) {
			AuctionDb ad = new AuctionDb();
			ad = ad.getAuctionDb(md.getId());
			ad.del();
		}
		return true;
	}

	public boolean delSingleMsg(long delId) throws ResKeyException {
		return true;
	}

	public boolean AddReply(ServletContext application, HttpServletRequest request, MsgDb md, FileUpload fu) throws ErrMsgException {
		return true;
	}
}
