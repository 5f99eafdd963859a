/*
 * Stores and manages one user's shop directories in the plugin_auction_shop_dir table. Each row is
 * keyed by the pair (userName, code) and also holds dirName, catalogCode and color. The
 * constructor reads the row at once, while getAuctionShopDirDb and list go through the base-class
 * object cache, and getObjectRaw builds a loaded instance from a key. save, del and delWithAuction
 * update the AuctionShopDirCache entry after their SQL runs. The inherited primaryKey field is
 * shared state: every method here rewrites its two values before using it.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.base.ObjectDb;
import cn.js.fan.db.Conn;
import cn.js.fan.db.PrimaryKey;
import cn.js.fan.util.ErrMsgException;
import cn.js.fan.util.ResKeyException;
import cn.js.fan.web.SkinUtil;

import com.alvavel.forum.MsgDb;
import com.alvavel.forum.MsgMgr;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Vector;

public class AuctionShopDirDb extends ObjectDb {
	private String userName;
    private String code;
    /**
     * Code given to auctions whose directory is removed with del.
     */
    public final static String DEFAULT = "default";

    public AuctionShopDirDb() {
    }

    /**
     * init runs before load so that the query strings, primaryKey and cache that initDB sets are
     * ready. If no row matches, dirName stays null and catalogCode and color keep their field
     * defaults.
     */
    public AuctionShopDirDb(String userName, String code) {
		// 调用基类初始化
		this.userName = userName;
		this.code = code;
		init();
        load();
    }

	/**
	 * Deletes the directory and also every auction listed under it for this user, with its forum
	 * topic, worth rows and bids. The cache entry is evicted right after the row delete. Returns
	 * true only when exactly one directory row was removed.
	 */
	public boolean delWithAuction() throws
			ResKeyException, ErrMsgException {
		int rowcount = 0;
		Conn conn = null;
		try {
			conn = new Conn(connname);
			PreparedStatement ps = conn.prepareStatement(QUERY_DEL);
			ps.setString(1, userName);
			ps.setString(2, code);
			rowcount = conn.executePreUpdate();

            // The cache entry is evicted even when the delete matched no row.
            AuctionShopDirCache uc = new AuctionShopDirCache(this);
            primaryKey.setKeyValue("userName", userName);
            primaryKey.setKeyValue("code", code);
            uc.refreshDel(primaryKey);
			
			// 同时删除目录下商品对应的贴子
			AuctionDb ad = new AuctionDb();
			// The directory row is already gone at this point, but the auctions still carry this
			// code, so the listing still finds them.
			Iterator ir = ad.list(this.userName, code).iterator();
            MsgMgr mm = new MsgMgr();
            MsgDb md = null;
			while (ir.hasNext()) {
				ad = (AuctionDb)ir.next();
                md = mm.getMsgDb(ad.getMsgRootId());
                // 删除topic时，会删除回复
				md.delTopic(ad.getMsgRootId(), false);
				ad.del();
			}
		} catch (SQLException e) {
			logger.error("save:" + e.getMessage());
			throw new ResKeyException(new SkinUtil(), "err_db");
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
		return rowcount == 1;
	}

    /**
     * Deletes the directory row and evicts its cache entry, but keeps the auctions: each one is
     * moved to DEFAULT and saved. Returns true only when exactly one row was deleted.
     */
    public boolean del() throws ResKeyException {
        int rowcount = 0;
        Conn conn = null;
        try {
            conn = new Conn(connname);
            PreparedStatement ps = conn.prepareStatement(QUERY_DEL);
            ps.setString(1, userName);
            ps.setString(2, code);
            rowcount = conn.executePreUpdate();

            AuctionShopDirCache uc = new AuctionShopDirCache(this);
            primaryKey.setKeyValue("userName", userName);
            primaryKey.setKeyValue("code", code);
            uc.refreshDel(primaryKey);

            // 同时将该目录下商品的商店目录改为默认目录
			AuctionDb ad = new AuctionDb();
			Iterator ir = ad.list(this.userName, code).iterator();
			while (ir.hasNext()) {
				ad = (AuctionDb)ir.next();
				ad.setShopDir(DEFAULT);
				ad.save();
			}
		} catch (SQLException e) {
			logger.error("save:" + e.getMessage());
			throw new ResKeyException(new SkinUtil(), "err_db");
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
		return rowcount == 1;
	}

	public int getObjectCount(String sql) {
		return 0;
	}

	/**
	 * Builds a fresh instance for a cache key; the two-argument constructor reads the row from the
	 * database.
	 */
	public ObjectDb getObjectRaw(PrimaryKey pk) {
		return new AuctionShopDirDb(pk.getKeyStrValue("userName"),
									pk.getKeyStrValue("code"));
	}

	/**
	 * Inserts a row from the current field values, with parameters in QUERY_CREATE column order:
	 * code, dirName, catalogCode, userName, color. The cache is not touched. Returns true when at
	 * least one row was inserted.
	 */
	public boolean create() throws ResKeyException {
		int rowcount = 0;
		Conn conn = null;
		try {
			conn = new Conn(connname);
			PreparedStatement ps = conn.prepareStatement(QUERY_CREATE);
			ps.setString(1, code);
			ps.setString(2, dirName);
			ps.setString(3, catalogCode);
			ps.setString(4, userName);
            ps.setString(5, color);
			rowcount = conn.executePreUpdate();
		} catch (SQLException e) {
			logger.error("create:" + e.getMessage());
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
	 * Returns one option per directory, in list order, or an empty string when the user has none.
	 * Both parts are escaped because the value sits inside single quotes: code a'b gives
	 * value='a&#39;b'.
	 */
	public String toOptions(String userName) {
		String str = "";
		Iterator ir = list(userName).iterator();
		while (ir.hasNext()) {
			AuctionShopDirDb asd = (AuctionShopDirDb)ir.next();
			str += "<option value='" + escapeHtml(asd.getCode()) + "'>" + escapeHtml(asd.getDirName()) + "</option>";
		}
		return str;
	}

	/**
	 * String.valueOf turns null into the text "null" instead of throwing. Example: a<b&'c' becomes
	 * a&lt;b&amp;&#39;c&#39;.
	 */
	private static String escapeHtml(String s) {
		String v = String.valueOf(s);
		StringBuffer sb = new StringBuffer(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Selects only the codes, highest sort first, and fetches each directory through the cache. On
	 * SQLException the error is logged and whatever was collected is returned, which may be an
	 * empty Vector.
	 */
	public Vector list(String userName) {
		Vector v = new Vector();
		Conn conn = new Conn(connname);
		ResultSet rs = null;
		String sql = "select code from " + tableName + " where userName=? order by sort desc";
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, userName);
			rs = conn.executePreQuery();
			if (rs != null) {
				while (rs.next()) {
					String code = rs.getString(1);
					v.addElement(getAuctionShopDirDb(userName, code));
				}
			}
		} catch (SQLException e) {
			logger.error(
					"list(String userName): " + e.getMessage());
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
		return v;
	}

	/**
	 * Updates only dirName, catalogCode and color, so userName and code cannot be changed through
	 * save. The cache entry is refreshed after the update. Returns true when at least one row
	 * matched.
	 */
	public boolean save() throws ResKeyException {
		int rowcount = 0;
		Conn conn = null;
		try {
			conn = new Conn(connname);
			PreparedStatement ps = conn.prepareStatement(QUERY_SAVE);
			ps.setString(1, dirName);
			ps.setString(2, catalogCode);
            ps.setString(3, color);
			ps.setString(4, userName);
			ps.setString(5, code);
			rowcount = conn.executePreUpdate();

            AuctionShopDirCache uc = new AuctionShopDirCache(this);
            primaryKey.setKeyValue("userName", userName);
            primaryKey.setKeyValue("code", code);
            uc.refreshSave(primaryKey);
		} catch (SQLException e) {
			logger.error("save:" + e.getMessage());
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
     * Overwrites this instance's primaryKey, so calling it from list changes the key held by the
     * instance doing the listing.
     */
    public AuctionShopDirDb getAuctionShopDirDb(String userName, String code) {
        primaryKey.setKeyValue("userName", userName);
        primaryKey.setKeyValue("code", code);
        return (AuctionShopDirDb)getObjectDb(primaryKey.getKeys());
    }

    /**
     * loaded becomes true only when a row is found. A SQLException is logged and leaves the fields
     * as they were.
     */
    public void load() {
        ResultSet rs = null;
        Conn conn = new Conn(connname);
        try {
			PreparedStatement ps = conn.prepareStatement(QUERY_LOAD);
			// Keeps primaryKey in step with the fields so that later cache calls use this row's
			// key.
			primaryKey.setKeyValue("userName", userName);
            primaryKey.setKeyValue("code", code);
            ps.setString(1, userName);
			ps.setString(2, code);
            rs = conn.executePreQuery();
            if (rs.next()) {
                dirName = rs.getString(1);
                catalogCode = rs.getString(2);
				color = rs.getString(3);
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

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public void setCatalogCode(String catalogCode) {
        this.catalogCode = catalogCode;
    }

	public void setColor(String color) {
		this.color = color;
	}

    public String getUserName() {
        return userName;
    }

    public String getCode() {
        return code;
    }

    public String getDirName() {
        return dirName;
    }

    public String getCatalogCode() {
        return this.catalogCode;
    }

	public String getColor() {
		return color;
	}
    
    private String dirName;
    /**
     * New directories get catalogCode "default" and an empty color unless a setter changes them
     * before create.
     */
    private String catalogCode = "default";
	private String color = "";

    public void initDB() {
        tableName = "plugin_auction_shop_dir";
        // The compound key lists userName before code, the same order as the WHERE clauses of
        // QUERY_SAVE, QUERY_LOAD and QUERY_DEL.
        primaryKey = new PrimaryKey("userName,code", PrimaryKey.TYPE_COMPOUND);
        objectCache = new AuctionShopDirCache(this);
        QUERY_CREATE = "insert into plugin_auction_shop_dir (code, dirName, catalogCode, userName, color) values (?,?,?,?,?)";
        QUERY_SAVE = "update plugin_auction_shop_dir set dirName=?, catalogCode=?, color=? where userName=? and code=?";
        QUERY_LOAD = "select dirName, catalogCode, color from plugin_auction_shop_dir where userName=? and code=?";
        QUERY_DEL = "delete from plugin_auction_shop_dir where userName=? and code=?";
        isInitFromConfigDB = false;
    }
}
