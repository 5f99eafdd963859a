/*
 * Stores auction and fixed-price sale orders in the plugin_auction_order table on top of ObjectDb,
 * with AuctionOrderCache refreshed after each successful save or delete. makeOrderForAuction and
 * makeOrderForSell fill the fields from an ended auction or a chosen price item. When the
 * currency's score unit is not real, they move the total from buyer to seller. They then call
 * createPaid, which inserts through create and pays the money back if the insert fails. create
 * takes the id from a sequence, writes that id back to the auction for the auction sell type, and
 * sends both parties a site message and an email.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.base.ObjectDb;
import cn.js.fan.db.Conn;
import cn.js.fan.db.PrimaryKey;
import cn.js.fan.mail.SendMail;
import cn.js.fan.util.DateUtil;
import cn.js.fan.util.ErrMsgException;
import cn.js.fan.util.ResKeyException;
import cn.js.fan.util.StrUtil;
import cn.js.fan.web.SkinUtil;

import com.alvavel.forum.SequenceMgr;
import com.alvavel.forum.message.MessageDb;
import com.alvavel.forum.person.UserDb;
import com.alvavel.forum.plugin.ScoreMgr;
import com.alvavel.forum.plugin.ScoreUnit;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class AuctionOrderDb extends ObjectDb {
	
	public AuctionOrderDb() {
	}
	
	/**
	 * These are only defaults: the static block near the end replaces all three from
	 * AuctionConfig, so compare scores against these fields rather than literal numbers.
	 */
	public static int JUDGE_GOOD = 10; // 良好级别
	public static int JUDGE_COMMON = 0; // 普通级别
	public static int JUDGE_BAD = -10;   // 差劣级别	

	private double price; // 拍卖价格，即成交价格或物品价格
	private int id;
	private long auctionId; // 拍卖的ID
	private int auctionSellType; // 商品类别 0：拍卖 1:可选择购买 从Auction表中取得
	private String seller; // 卖家
	private String buyer; // 买家
	private String moneyCode; // 结算货币的代码
	private double totalPrice; // 总价格
	private int amount; // 数量
	/**
	 * Marks a side that has not been rated yet; both new score fields start with it.
	 * AuctionOrderMgr uses it to allow one rating per party and to work out the credit change.
	 */
	public static final int SCORE_NONE = -100; // 尚未评价
	private int sellerScore = SCORE_NONE; // 买家评价卖家时用
	private int buyerScore = SCORE_NONE; // 卖家评价买家时用	
	private int state;
	private Date orderDate;
	private Date payTime;
	private Date deliverTime;
	private String commodityName; // 商品名称

	/**
	 * makeOrderForAuction and makeOrderForSell set only STATE_NONE or STATE_PAY; the later states
	 * are written through setState and save.
	 */
	public static final int STATE_NONE = 0; // 尚未支付
	public static final int STATE_PAY = 1; // 已支付
	public static final int STATE_DELIVERY = 2; // 已发货
	public static final int STATE_COMPLETE = 3; // 交易完成

	/**
	 * If no row matches, loaded is not set by load and the fields keep their defaults.
	 */
	public AuctionOrderDb(int id) {
		this.id = id;
		init();
		load();
	}
	
	/**
	 * A score that matches none of the configured judge levels, such as SCORE_NONE, gives an empty
	 * string.
	 */
	public String getJudgeDesc(HttpServletRequest request, int judge) {
		String str = "";
		if (judge==JUDGE_GOOD) {
			str = AuctionSkin.LoadString(request, "judge_good");
		}
		else if (judge==JUDGE_COMMON) {
			str = AuctionSkin.LoadString(request, "judge_common");
		}
		else if (judge==JUDGE_BAD) {
			str = AuctionSkin.LoadString(request, "judge_bad");
		}
		return str;
	}
	
	/**
	 * An unknown state gives an empty string.
	 */
	public static String getStateDesc(HttpServletRequest request, int state) {
		String str = "";
		if (state==STATE_NONE)
			str = AuctionSkin.LoadString(request, "order_state_none");
		if (state==STATE_PAY)
			str = AuctionSkin.LoadString(request, "order_state_pay");
		else if (state==STATE_DELIVERY)
			str = AuctionSkin.LoadString(request, "order_state_delivery");
		else if (state==STATE_COMPLETE)
			str = AuctionSkin.LoadString(request, "order_state_complete");
		return str;
	}

	/**
	 * The cache entry is dropped only when a row was actually deleted; an SQL error is logged and
	 * the method returns false.
	 */
	public boolean del() throws ErrMsgException {
		int rowcount = 0;
		Conn conn = null;
		try {
			conn = new Conn(connname);
			PreparedStatement ps = conn.prepareStatement(QUERY_DEL);
			ps.setInt(1, id);
			rowcount = conn.executePreUpdate();
		} catch (SQLException e) {
			logger.error(e.getMessage());
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}

		if (rowcount>0) {
			AuctionOrderCache cc = new AuctionOrderCache(this);
			primaryKey.setValue(new Integer(id));
			cc.refreshDel(primaryKey);
		}

		return rowcount>0;
	}

	/**
	 * Called for a cache miss; the new instance loads its row from the database in its
	 * constructor.
	 */
	public ObjectDb getObjectRaw(PrimaryKey pk) {
		return new AuctionOrderDb(pk.getIntValue());
	}

	public boolean create() throws ErrMsgException, ResKeyException {
		int rowcount = 0;
		Conn conn = null;
		// The id is taken before the insert, so a failed insert still uses up a sequence value and
		// leaves this.id set.
		id = (int)SequenceMgr.nextID(SequenceMgr.AuctionOrderId);
		try {
			conn = new Conn(connname);
			PreparedStatement ps = conn.prepareStatement(QUERY_CREATE);
			ps.setLong(1, auctionId);
			ps.setInt(2, auctionSellType);
			ps.setString(3, seller);
			ps.setString(4, buyer);
			ps.setDouble(5, price);
			ps.setString(6, moneyCode);
			ps.setDouble(7, totalPrice);
			ps.setInt(8, amount);
			ps.setInt(9, sellerScore);
			ps.setInt(10, buyerScore);
			ps.setInt(11, state);
			ps.setInt(12, id);
			if (payTime==null)
				ps.setString(13, null);
			else
				ps.setString(13, DateUtil.toLongString(payTime));
			if (deliverTime==null)
				ps.setString(14, null);
			else
				ps.setString(14, DateUtil.toLongString(deliverTime));
			ps.setString(15, commodityName);
			// orderDate is stored as the current millisecond count in text form, while payTime and
			// deliverTime use DateUtil's long string format.
			ps.setString(16, "" + System.currentTimeMillis());
			
			rowcount = conn.executePreUpdate();
			
			// Only an auction writes the new order id back to the auction; other sell types leave
			// the auction's orderId unchanged.
			if (rowcount>0 && auctionSellType==AuctionDb.SELL_TYPE_AUCTION) { // 设置拍卖表中的orderId
				AuctionDb ad = new AuctionDb();
				ad = ad.getAuctionDb(auctionId);
				ad.setOrderId(id);
				ad.save();
			}
		} catch (SQLException e) {
			logger.error("create:" + e.getMessage());
			// Unlike save and del, an SQL error here is turned into a ResKeyException, which
			// createPaid relies on to trigger the refund.
			throw new ResKeyException(new SkinUtil(), "err_db");
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
		
		// Notices go out only after the row exists. $buyer and $seller replace only their first
		// occurrence in the template, while $orderId and $rootPath replace every occurrence.
		if (rowcount>0) { // 给买卖家发送站内短信及电子邮件通知
			AuctionConfig ac = new AuctionConfig();
			String subject = ac.getOrderNoticeSubject();
			String body = ac.getOrderNoticeBody();	
			body = body.replaceFirst("\\$buyer", buyer);
			body = body.replaceFirst("\\$seller", seller);
			body = body.replaceAll("\\$orderId", id + "");	
			
			String rootPath = cn.js.fan.web.Global.getRootPath();
			rootPath = rootPath.replaceFirst("http", "hhttttpp");
			body = body.replaceAll("\\$rootPath", rootPath);			
			
			String ubbBody = ac.getUbbBody();
			ubbBody = ubbBody.replaceFirst("\\$buyer", buyer);
			ubbBody = ubbBody.replaceFirst("\\$seller", seller);
			ubbBody = ubbBody.replaceAll("\\$orderId", id + "");
			ubbBody = ubbBody.replaceAll("\\$rootPath", rootPath);
			
			// One MessageDb is reused: only receiver changes between the two create calls, so
			// seller and buyer get identical messages.
			MessageDb msd = new MessageDb();
			msd.title = subject;
			msd.content = ubbBody;
			msd.sender = MessageDb.USER_SYSTEM;
			msd.type = 10;
			msd.ip = "0.0.0.0";
			
			//发送给卖家
			msd.receiver = seller;
			msd.create();
			//发送给买家
			msd.receiver = buyer;
			msd.create();
			
			// The sender address takes the form alias<email>.
			String from = StrUtil.GBToUnicode(ac.getEmailAlias());
			from += "<"+ac.getEmail()+">";
			SendMail sm = new SendMail();
			UserDb user = new UserDb();
			user = user.getUser(seller);
			sm.send(cn.js.fan.web.Global.smtpServer, 
				 cn.js.fan.web.Global.smtpPort, 
				 cn.js.fan.web.Global.smtpUser, 
				 cn.js.fan.web.Global.smtpPwd, 
				 user.getEmail(), from, subject, body);	
			//买家							
			user = user.getUser(buyer);
			sm.send(cn.js.fan.web.Global.smtpServer, 
					 cn.js.fan.web.Global.smtpPort, 
					 cn.js.fan.web.Global.smtpUser, 
					 cn.js.fan.web.Global.smtpPwd, 
					 user.getEmail(), from, subject, body);								 							
		}
		
		return rowcount>0;
	}

	/**
	 * Writes every column except id and orderDate, using the id as the key. An SQL error is logged
	 * and gives false rather than an exception.
	 */
	public boolean save() {
		int rowcount = 0;
		Conn conn = null;
		try {
			conn = new Conn(connname);
			PreparedStatement ps = conn.prepareStatement(QUERY_SAVE);
			ps.setLong(1, auctionId);
			ps.setInt(2, auctionSellType);
			ps.setString(3, seller);
			ps.setString(4, buyer);
			ps.setDouble(5, price);
			ps.setString(6, moneyCode);
			ps.setDouble(7, totalPrice);
			ps.setInt(8, amount);
			ps.setInt(9, sellerScore);
			ps.setInt(10, buyerScore);
			ps.setInt(11, state);
			if (payTime==null)
				ps.setString(12, null);
			else
				ps.setString(12, DateUtil.toLongString(payTime));
			if (deliverTime==null)
				ps.setString(13, null);
			else
				ps.setString(13, DateUtil.toLongString(deliverTime));			
			ps.setString(14, commodityName);			
			ps.setInt(15, id);
			rowcount = conn.executePreUpdate();
			
			if (rowcount>0) {
				AuctionOrderCache uc = new AuctionOrderCache(this);
				primaryKey.setValue(new Integer(id));
				uc.refreshSave(primaryKey);				
			}
		} catch (SQLException e) {
			logger.error("save:" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}

		return rowcount>0;
	}

	/**
	 * Columns are read by position in the order of QUERY_LOAD. When payTime or deliverTime is null
	 * in the row, the field keeps its earlier value.
	 */
	public void load() {
		ResultSet rs = null;
		Conn conn = new Conn(connname);
		try {
			PreparedStatement ps = conn.prepareStatement(QUERY_LOAD);
			ps.setInt(1, id);
			// The key is set before the query so the cache can find this object even if no row is
			// found.
			primaryKey.setValue(new Integer(id));
			
			rs = conn.executePreQuery();
			if (rs.next()) {	
				auctionId = rs.getInt(1);
				auctionSellType = rs.getInt(2);
				seller = rs.getString(3);
				buyer = rs.getString(4);
				price = rs.getDouble(5);	
				moneyCode = rs.getString(6);
				totalPrice = rs.getDouble(7);
				amount = rs.getInt(8);
				sellerScore = rs.getInt(9);
				buyerScore = rs.getInt(10);
				state = rs.getInt(11);
				orderDate = DateUtil.parse(rs.getString(12));
				String str = rs.getString(13);
				if (str!=null)
					payTime = DateUtil.parse(str);
				str = rs.getString(14);
				if (str!=null)
					deliverTime = DateUtil.parse(rs.getString(14));
				commodityName = rs.getString(15);
				loaded = true;
			}
		} catch (SQLException e) {
			logger.error("load:" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setAuctionId(long auctionId) {
		this.auctionId = auctionId;
	}

	public void setAuctionSellType(int auctionSellType) {
		this.auctionSellType = auctionSellType;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public void setBuyer(String buyer) {
		this.buyer = buyer;
	}

	public void setMoneyCode(String moneyCode) {
		this.moneyCode = moneyCode;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setSellerScore(int sellerScore) {
		this.sellerScore = sellerScore;
	}

	public void setBuyerScore(int buyerScore) {
		this.buyerScore = buyerScore;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public void setPayTime(Date payTime) {
		this.payTime = payTime;
	}

	public void setDeliverTime(Date deliverTime) {
		this.deliverTime = deliverTime;
	}

	public void setCommodityName(String commodityName) {
		this.commodityName = commodityName;
	}
	
	public double getPrice() {
		return price;
	}

	public int getId() {
		return id;
	}

	public long getAuctionId() {
		return auctionId;
	}

	public int getAuctionSellType() {
		return auctionSellType;
	}

	public String getSeller() {
		return seller;
	}

	public String getBuyer() {
		return buyer;
	}

	public String getMoneyCode() {
		return moneyCode;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public int getAmount() {
		return amount;
	}

	public int getSellerScore() {
		return sellerScore;
	}

	public int getBuyerScore() {
		return buyerScore;
	}

	public int getState() {
		return state;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public Date getPayTime() {
		return payTime;
	}

	public Date getDeliverTime() {
		return deliverTime;
	}
	
	public String getCommodityName() {
		return commodityName;
	}

	/**
	 * Goes through ObjectDb.getObjectDb, so a cached instance is returned before the database is
	 * read.
	 */
	public AuctionOrderDb getAuctionOrderDb(int id) {
		return (AuctionOrderDb)getObjectDb(new Integer(id));
	}
	
	/**
	 * Returns the orders of one auction, highest unit price first; each element comes through the
	 * cache.
	 */
	public Vector list(int auctionId) {
		Vector v = new Vector();
		Conn conn = new Conn(connname);
		ResultSet rs = null;
		String sql = "select id from " + tableName + " where auctionId=? order by price desc";
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setInt(1, auctionId);
			rs = conn.executePreQuery();
			if (rs!=null) {
				while (rs.next()) {
					int id = rs.getInt(1);
					v.addElement(getAuctionOrderDb(id));
				}
			}
		}
		catch (SQLException e) {
			logger.error("list: " + e.getMessage());
		}
		finally {
			if (conn!=null) {
				conn.close();
				conn = null;
			}
		}
		return v;
	}
	
	/**
	 * 拍卖结束后生成订单，支付完成时，将状态置为1
	 */
	public boolean makeOrderForAuction(AuctionDb ad) throws ErrMsgException, ResKeyException {
		auctionId = ad.getMsgRootId();		
		// A current bid of 0 means nobody bid, so no order is made.
		if (ad.getCurBidPrice()==0)
			return false;
		auctionSellType = ad.getSellType();
		seller = ad.getUserName();
		AuctionBidDb ab = new AuctionBidDb();
		// The winning buyer and unit price come from the last bid.
		ab = ab.getLastBid(auctionId);
		buyer = ab.getName();
		price = ab.getPrice();
		
		// 从AuctionWorthDb中取得货币代码
		AuctionWorthDb aw = new AuctionWorthDb();
		// The money code comes from the first price item recorded for the auction.
		long[] aids = aw.getWorthOfAuction(auctionId);
		aw = aw.getAuctionWorthDb((int)aids[0]);
		moneyCode = aw.getMoneyCode();
		
		// For example, a last bid of 12.5 on an auction of 4 items gives a total of 50.
		totalPrice = price * ad.getCount();
		amount = ad.getCount();
		state = STATE_NONE;		
		// 从管家中扣款卖家的款项
		ScoreMgr sm = new ScoreMgr();
		ScoreUnit su = sm.getScoreUnit(moneyCode);
		// Only non-real score units are charged here. With a real currency, or a failed transfer,
		// the order stays STATE_NONE with no payTime.
		if (!su.isReal())
			if (su.getScore().pay(buyer, seller, totalPrice)) {
				state = STATE_PAY;
				payTime = new java.util.Date();
				payTime.setTime(System.currentTimeMillis());
			}
		commodityName = ad.getName();
		// The auction is marked sold out only after the order row exists.
		boolean re = createPaid(su);
		if (re) {
			// 设置拍卖为付款状态
			ad.setState(AuctionDb.STATE_SELLOUT);
			ad.save();	
			logger.info("state=" + ad.getState());
		}
		return re;
	}

	/**
	 * 可选择购买（一口价）下的订单
	 */	
	public boolean makeOrderForSell(AuctionWorthDb aw, String buyer, int count) throws ErrMsgException, ResKeyException {
		// The auction is found through the price item's root id; the unit price and currency come
		// from that item rather than from the auction.
		AuctionDb ad = new AuctionDb();
		ad = ad.getAuctionDb(aw.getMsgRootId());
		auctionId = ad.getMsgRootId();
		commodityName = ad.getName();
		auctionSellType = ad.getSellType();
		seller = ad.getUserName();

		this.buyer = buyer;
		price = aw.getPrice();
		moneyCode = aw.getMoneyCode();
		// For example, a price of 8 bought 3 times gives a total of 24.
		totalPrice = price * count;
		amount = count;
		state = STATE_NONE;		
		// 从管家中扣款卖家的款项
		ScoreMgr sm = new ScoreMgr();
		ScoreUnit su = sm.getScoreUnit(moneyCode);
		// This follows the same payment rule as makeOrderForAuction: it moves funds only for
		// non-real units and only then marks the order paid.
		if (!su.isReal())
			if (su.getScore().pay(buyer, seller, totalPrice)) {
				state = STATE_PAY;
				payTime = new java.util.Date();
				payTime.setTime(System.currentTimeMillis());				
			}
		boolean re = createPaid(su);
		if (re) {
			// Stock is reduced only after the order is created. For example, a count of 5 minus 2
			// bought leaves 3. Reaching 0 or less marks the auction sold out.
			ad.setCount(ad.getCount() - count);
			if (ad.getCount()<=0)
				ad.setState(AuctionDb.STATE_SELLOUT);
			ad.save();
		}
		return re;
	}
		
	/**
	 * Creates the order; a payment whose order is not recorded goes back to the buyer.
	 */
	private boolean createPaid(ScoreUnit su) throws ErrMsgException, ResKeyException {
		boolean re;
		try {
			re = create();
		} catch (ResKeyException e) { // the insert failed
			// The refund reverses the transfer by paying the same total from seller back to buyer.
			// It runs only for STATE_PAY, because unpaid orders moved no funds.
			if (state==STATE_PAY)
				su.getScore().pay(seller, buyer, totalPrice);
			throw e;
		}
		if (!re && state==STATE_PAY)
			su.getScore().pay(seller, buyer, totalPrice);
		return re;
	}

	static {
		// Runs once when the class loads. A property that is not a valid integer makes parseInt
		// throw, and the class then fails to initialize.
		AuctionConfig ac = new AuctionConfig();
		JUDGE_GOOD = Integer.parseInt(ac.getProperty("judge.good"));
		JUDGE_COMMON = Integer.parseInt(ac.getProperty("judge.common"));
		JUDGE_BAD = Integer.parseInt(ac.getProperty("judge.bad"));
	}
	
	/**
	 * The placeholder order in QUERY_CREATE and QUERY_SAVE must match the index numbers in create
	 * and save. For example, id is the 12th insert value but the last update value. QUERY_LOAD's
	 * column order must match the positions read in load.
	 */
	public void initDB() {
		tableName = "plugin_auction_order";
		primaryKey = new PrimaryKey("id", PrimaryKey.TYPE_INT);
		objectCache = new AuctionOrderCache(this);
		QUERY_CREATE = "insert into plugin_auction_order (auctionId, auctionSellType, seller, buyer, price, moneyCode, totalPrice, amount, sellerScore, buyerScore, state, id, payTime, deliverTime, commodityName, orderDate) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		QUERY_SAVE = "update plugin_auction_order set auctionId=?, auctionSellType=?, seller=?, buyer=?, price=?, moneyCode=?, totalPrice=?, amount=?, sellerScore=?, buyerScore=?, state=?, payTime=?, deliverTime=?, commodityName=? where id=?";
		QUERY_LOAD = "select auctionId, auctionSellType, seller, buyer, price, moneyCode, totalPrice, amount, sellerScore, buyerScore, state, orderDate, payTime, deliverTime, commodityName from plugin_auction_order where id=?";
		QUERY_DEL = "delete from plugin_auction_order where id=?";
		isInitFromConfigDB = false;
	}
}
