/*
 * Stores auction and sale listings in the plugin_auction table, one row per listing, keyed by the
 * msgRootId of the forum post it belongs to, on top of the ObjectDb base class. initDB sets the
 * table name, primary key, cache and SQL text that create, save, load and del then use. The id
 * constructor loads one row into the fields. save refreshes the AuctionCache entry after an
 * update, and del also removes the listing's worth records and bids. The list methods select
 * matching ids and turn each into an object through getAuctionDb, which goes through getObjectDb
 * instead of reading rows directly.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.base.ObjectDb;
import cn.js.fan.db.Conn;
import cn.js.fan.db.PrimaryKey;
import cn.js.fan.util.DateUtil;
import cn.js.fan.util.ErrMsgException;
import cn.js.fan.util.ResKeyException;
import cn.js.fan.web.SkinUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class AuctionDb extends ObjectDb {
	/**
	 * State codes are stored as ints in the state column; getStateDesc maps them to localized
	 * text, and listRecommand filters on STATE_SELLING.
	 */
	public static final int STATE_SELLOUT = 1;
	public static final int STATE_SELLING = 0;
	public static final int USER_TYPE_SHOP = 0;
	public static final int USER_TYPE_PERSON = 1;
	public static final int SELL_TYPE_AUCTION = 0;
	public static final int SELL_TYPE_SELL = 1;
	public static final int NONE_ORDER = -1;
	public static final int DEFAULT_RECOMMAND_MAX = 6;

	private String name;
	private String spouse;
	private int userType;
	private int sellType;
	private double curBidPrice;
	private int count;
	private Date beginDate;
	private Date endDate;
	/**
	 * Primary key of the row; create inserts the value already set here instead of generating one,
	 * so it must be assigned before create is called.
	 */
	private long msgRootId; // 与帖子相对应
	private int state;
	private boolean recommand;
	private int orderId;
	private String userName;
	private String shopDir;
	private String catalogCode;
	/**
	 * Stored in the isShow column as 1 or 0.
	 */
	private boolean show = false;
	private String image;

	public AuctionDb() {
	}

	/**
	 * load reads QUERY_LOAD and primaryKey, which initDB sets, so init runs first; if no row
	 * matches, every field keeps its default.
	 */
	public AuctionDb(long msgRootId) {
		this.msgRootId = msgRootId;
		init();
		load();
	}

	public void setmsgRootId(long msgRootId) {
		this.msgRootId = msgRootId;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSpouse(String spouse) {
		this.spouse = spouse;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setSellType(int sellType) {
		this.sellType = sellType;
	}

	public void setShopDir(String shopDir) {
		this.shopDir = shopDir;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setCurBidPrice(double curBidPrice) {
		this.curBidPrice = curBidPrice;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setRecommand(boolean recommand) {
		this.recommand = recommand;
	}

	public void setCatalogCode(String catalogCode) {
		this.catalogCode = catalogCode;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public long getMsgRootId() {
		return msgRootId;
	}

	public int getState() {
		return state;
	}

	public String getStateDesc(HttpServletRequest request) {
		return getStateDesc(request, state);
	}

	/**
	 * Any code other than STATE_SELLING or STATE_SELLOUT yields an empty string rather than null.
	 */
	public String getStateDesc(HttpServletRequest request, int state) {
		String str = "";
		switch (state) {
		case STATE_SELLING:
			str = AuctionSkin.LoadString(request, "STATE_SELLING");
			break;
		case STATE_SELLOUT:
			str = AuctionSkin.LoadString(request, "STATE_SELLOUT");
			break;
		default:
			break;
		}
		return str;
	}

	/**
	 * Same mapping for sellType; an unknown value gives an empty string.
	 */
	public String getSellTypeDesc(HttpServletRequest request) {
		String str = "";
		switch (sellType) {
		case SELL_TYPE_AUCTION:
			str = AuctionSkin.LoadString(request, "sell_type_auction");
			break;
		case SELL_TYPE_SELL:
			str = AuctionSkin.LoadString(request, "sell_type_sell");
			break;
		default:
			break;
		}
		return str;
	}

	public String getName() {
		return name;
	}

	public String getSpouse() {
		return spouse;
	}

	public int getUserType() {
		return userType;
	}

	public int getCount() {
		return count;
	}

	public String getUserName() {
		return userName;
	}

	public int getSellType() {
		return sellType;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getShopDir() {
		return shopDir;
	}

	public double getCurBidPrice() {
		return curBidPrice;
	}

	public int getOrderId() {
		return orderId;
	}

	public boolean isRecommand() {
		return recommand;
	}

	public String getCatalogCode() {
		return catalogCode;
	}

	public boolean isShow() {
		return show;
	}

	public String getImage() {
		return image;
	}

	/**
	 * 删除对象，同时删除其价值记录和出价，并从缓存中删除
	 */
	public boolean del() throws ErrMsgException {
		// rowcount stays 0 when the delete throws, because the SQLException is only logged, so the
		// method returns false and no cleanup below runs.
		int rowcount = 0;
		Conn conn = null;
		try {
			conn = new Conn(connname);
			PreparedStatement ps = conn.prepareStatement(QUERY_DEL);
			ps.setLong(1, msgRootId);
			rowcount = conn.executePreUpdate();
		} catch (SQLException e) {
			logger.error("del:" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}

		// The cache entry, worth records and bids are removed only after the main row is gone, so
		// a failed delete leaves all related data untouched.
		if (rowcount > 0) {
			// 从缓存中删除
			AuctionCache cc = new AuctionCache(this);
			// The shared primaryKey is set to this listing's id before it is passed to refreshDel.
			primaryKey.setValue(new Long(msgRootId));
			cc.refreshDel(primaryKey);

			// 删除价值记录
			AuctionWorthDb aw = new AuctionWorthDb();
			// A null array means the listing has no worth records, and the loop is skipped.
			long[] ids = aw.getWorthOfAuction(msgRootId);
			if (ids != null) {
				int len = ids.length;
				for (int i = 0; i < len; i++) {
					// Each long id is cast to int because getAuctionWorthDb takes an int.
					aw = aw.getAuctionWorthDb((int) ids[i]);
					aw.del();
				}
			}

			// 删除出价
			AuctionBidDb abd = new AuctionBidDb();
			// list(msgRootId) returns the bids of this listing, and each one is deleted on its
			// own.
			Iterator ir = abd.list(msgRootId).iterator();
			while (ir.hasNext()) {
				abd = (AuctionBidDb) ir.next();
				abd.del();
			}		
		}
		return rowcount > 0;
	}

	/**
	 * Builds a new instance that loads its row from the database for the given key.
	 */
	public ObjectDb getObjectRaw(PrimaryKey pk) {
		return new AuctionDb(pk.getLongValue());
	}

	/**
	 * The insert sets only 12 columns; curBidPrice, orderId, recommand and image take whatever the
	 * table supplies until save writes them. The cache is not touched here.
	 */
	public boolean create() throws ErrMsgException, ResKeyException {
		int rowcount = 0;
		Conn conn = null;
		try {
			conn = new Conn(connname);
			PreparedStatement ps = conn.prepareStatement(QUERY_CREATE);
			ps.setString(1, name);
			ps.setInt(2, userType);
			ps.setInt(3, count);
			ps.setLong(4, msgRootId);
			ps.setInt(5, state);
			ps.setString(6, userName);
			ps.setInt(7, sellType);
			// A missing begin or end date is replaced with the current time and kept on the
			// object, so a later save writes the same value.
			if (beginDate == null)
				beginDate = new java.util.Date();
			ps.setString(8, DateUtil.toLongString(beginDate));
			if (endDate == null)
				endDate = new java.util.Date();
			ps.setString(9, DateUtil.toLongString(endDate));
			ps.setString(10, shopDir);
			ps.setString(11, catalogCode);
			ps.setInt(12, show ? 1 : 0);

			rowcount = conn.executePreUpdate();
		} catch (SQLException e) {
			logger.error("create:" + e.getMessage());
			// Database errors surface to the caller as a ResKeyException with key err_db, unlike
			// save and del, which only log them.
			throw new ResKeyException(new SkinUtil(), "err_db");
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
		return rowcount > 0;
	}

	/**
	 * 获得店铺的推荐商品的数量
	 */
	public int getRecommandCount(String userName) {
		// Counts rows of this user with the recommend flag set, in any state.
		String sql = "select count(*) from " + tableName
				+ " where userName=? and recommand=1";
		Conn conn = new Conn(connname);
		int count = 0;
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, userName);
			ResultSet rs = conn.executePreQuery();
			// count(*) returns one row; the loop keeps that value, and 0 is returned when the
			// query fails.
			while (rs.next()) {
				count = rs.getInt(1);
			}
		} catch (SQLException e) {
			logger.error("getRecommandCount:" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
		return count;
	}

	public boolean save() {
		int rowcount = 0;
		Conn conn = null;
		try {
			conn = new Conn(connname);
			// Parameters 1 to 15 follow the column order in QUERY_SAVE, and parameter 16 is the
			// msgRootId in the where clause.
			PreparedStatement ps = conn.prepareStatement(QUERY_SAVE);
			ps.setString(1, name);
			ps.setInt(2, userType);
			ps.setInt(3, count);
			ps.setInt(4, state);
			ps.setString(5, userName);
			ps.setInt(6, sellType);
			if (beginDate == null)
				beginDate = new java.util.Date();
			ps.setString(7, DateUtil.toLongString(beginDate));
			if (endDate == null)
				endDate = new java.util.Date();
			ps.setString(8, DateUtil.toLongString(endDate));
			ps.setString(9, shopDir);
			ps.setDouble(10, curBidPrice);
			ps.setInt(11, orderId);
			ps.setInt(12, recommand ? 1 : 0);
			ps.setString(13, catalogCode);
			ps.setInt(14, show ? 1 : 0);
			ps.setString(15, image);
			ps.setLong(16, msgRootId);

			rowcount = conn.executePreUpdate();
			// The cache is refreshed only when a row was actually updated; on zero rows or an
			// error, cached copies keep their old values and false is returned.
			if (rowcount > 0) {
				// 刷新缓存
				AuctionCache uc = new AuctionCache(this);
				primaryKey.setValue(new Long(msgRootId));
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
		return rowcount > 0;
	}

	public AuctionDb getAuctionDb(long msgRootId) {
		return (AuctionDb) getObjectDb(new Long(msgRootId));
	}

	public void load() {
		ResultSet rs = null;
		Conn conn = new Conn(connname);
		try {
			PreparedStatement ps = conn.prepareStatement(QUERY_LOAD);
			ps.setLong(1, msgRootId);
			// The key is set before the query so that it matches this object even when no row is
			// found.
			primaryKey.setValue(new Long(msgRootId));
			rs = conn.executePreQuery();
			// Column indexes follow the select list in QUERY_LOAD; a change to one must be matched
			// in the other.
			if (rs.next()) {
				name = rs.getString(1);
				userType = rs.getInt(2);
				count = rs.getInt(3);
				state = rs.getInt(4);
				userName = rs.getString(5);
				sellType = rs.getInt(6);
				beginDate = DateUtil.parse(rs.getString(7));
				endDate = DateUtil.parse(rs.getString(8));
				shopDir = rs.getString(9);
				curBidPrice = rs.getDouble(10);
				orderId = rs.getInt(11);
				// Only the stored value 1 means true; 0 or any other number reads as false. isShow
				// below is handled the same way.
				recommand = rs.getInt(12) == 1 ? true : false;
				catalogCode = rs.getString(13);
				show = rs.getInt(14) == 1 ? true : false;
				image = rs.getString(15);
				// loaded is set only when a row was found, so callers can tell a missing listing
				// from an empty one.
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

	public Vector listRecommand(String userName) {
		Vector v = new Vector();
		Conn conn = new Conn(connname);
		ResultSet rs = null;
		// Returns only this user's listings that are flagged as recommended and still selling,
		// newest beginDate first.
		String sql = "select msgRootId from " + tableName
				+ " where userName=? and recommand=1 and state="
				+ AuctionDb.STATE_SELLING + " order by beginDate desc";
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, userName);
			rs = conn.executePreQuery();
			if (rs != null) {
				while (rs.next()) {
					// The id is read as an int and widened to long when passed to getAuctionDb.
					int msgRootId = rs.getInt(1);
					v.addElement(getAuctionDb(msgRootId));
				}
			}
		} catch (SQLException e) {
			logger.error("listRecommand(String userName): " + e.getMessage());
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
		return v;
	}

	/**
	 * 列出用户所有的商品
	 */
	public Vector list(String userName) {
		Vector v = new Vector();
		Conn conn = new Conn(connname);
		ResultSet rs = null;
		String sql = "select msgRootId from " + tableName
				+ " where userName=? order by recommand desc, beginDate desc";
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, userName);
			rs = conn.executePreQuery();
			if (rs != null) {
				while (rs.next()) {
					int msgRootId = rs.getInt(1);
					v.addElement(getAuctionDb(msgRootId));
				}
			}
		} catch (SQLException e) {
			logger.error("list(String userName, String shopDir): "
					+ e.getMessage());
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
		return v;
	}

	/**
	 * Same as list(userName), limited to listings whose shopDir equals the given value.
	 */
	public Vector list(String userName, String shopDir) {
		Vector v = new Vector();
		Conn conn = new Conn(connname);
		ResultSet rs = null;
		String sql = "select msgRootId from "
				+ tableName
				+ " where userName=? and shopDir=? order by recommand desc, beginDate desc";
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, userName);
			ps.setString(2, shopDir);
			rs = conn.executePreQuery();
			if (rs != null) {
				while (rs.next()) {
					int msgRootId = rs.getInt(1);
					v.addElement(getAuctionDb(msgRootId));
				}
			}
		} catch (SQLException e) {
			logger.error("list(String userName, String shopDir): "
					+ e.getMessage());
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
		return v;
	}

	public void initDB() {
		tableName = "plugin_auction";
		// msgRootId is the long key used by getObjectDb, getObjectRaw and the cache refresh calls.
		primaryKey = new PrimaryKey("msgRootId", PrimaryKey.TYPE_LONG);
		objectCache = new AuctionCache(this);
		// The order of the twelve placeholders must match the parameter indexes set in create.
		QUERY_CREATE = "insert into plugin_auction (name, userType, count, msgRootId, state, userName, sellType, beginDate, endDate, shopDir, catalogCode, isShow) values (?,?,?,?,?,?,?,?,?,?,?,?)";
		QUERY_SAVE = "update plugin_auction set name=?, userType=?, count=?, state=?, userName=?, sellType=?, beginDate=?, endDate=?, shopDir=?, curBidPrice=?, orderId=?, recommand=?, catalogCode=?, isShow=?, image=? where msgRootId=?";
		QUERY_LOAD = "select name, userType, count, state, userName, sellType, beginDate, endDate, shopDir, curBidPrice, orderId, recommand, catalogCode, isShow, image from plugin_auction where msgRootId=?";
		QUERY_DEL = "delete from plugin_auction where msgRootId=?";
		// Marks the SQL and table settings as coming from this method rather than from
		// configuration.
		isInitFromConfigDB = false;
	}
}
