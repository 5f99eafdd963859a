/*
 * Stores one auction shop per user in plugin_auction_shop, keyed by userName, and keeps
 * AuctionShopCache in step with each write. The user-name constructor loads the row and then calls
 * init. getObjectRaw builds such an instance from a primary key. create draws a numeric id from
 * SequenceMgr. del also deletes the logo file and each directory of the shop together with its
 * auctions. save writes the editable columns back.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.base.ObjectDb;
import cn.js.fan.db.Conn;
import cn.js.fan.db.PrimaryKey;
import cn.js.fan.util.DateUtil;
import cn.js.fan.util.ErrMsgException;
import cn.js.fan.util.ResKeyException;
import cn.js.fan.util.StrUtil;
import cn.js.fan.web.Global;
import cn.js.fan.web.SkinUtil;

import com.alvavel.forum.SequenceMgr;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class AuctionShopDb extends ObjectDb {
    public AuctionShopDb() {
    }

    /**
     * If no row has this user name, the fields keep their defaults and loaded stays false.
     */
    public AuctionShopDb(String userName) {
        this.userName = userName;
        load();
        init();
    }

    public boolean create() throws ResKeyException {
        int rowcount = 0;
        Conn conn = null;

        // The id is drawn before the insert and stays in this object even if the insert fails.
        id = (int) SequenceMgr.nextID(SequenceMgr.ShopId);
        try {
            conn = new Conn(connname);
            // Placeholders follow QUERY_CREATE: userName, shopName, address, tel, shopDesc,
            // isValid, reason, id, openDate, IS_RECOMMANDED, contacter, skinCode; logo and
            // logoWidth are not written on create.
            PreparedStatement ps = conn.prepareStatement(QUERY_CREATE);
            ps.setString(1, userName);
            ps.setString(2, shopName);
            ps.setString(3, address);
            ps.setString(4, tel);
            ps.setString(5, desc);
            ps.setInt(6, valid?1:0);
            ps.setString(7, reason);
            ps.setInt(8, id);
            // openDate is the current time in milliseconds stored as text, which load reads back
            // through DateUtil.parse.
            ps.setString(9, "" + System.currentTimeMillis());
            ps.setInt(10, recommanded ? 1 : 0);
            ps.setString(11, contacter);
            // A null or empty skin code becomes default in the field itself, so this object
            // matches the inserted row.
            if (skinCode==null || skinCode.equals(""))
                skinCode = "default";
            ps.setString(12, skinCode);

            rowcount = conn.executePreUpdate();
            if (rowcount > 0) {
                AuctionShopCache uc = new AuctionShopCache(this);
                // The cache is refreshed only when a row was inserted.
                uc.refreshCreate();
            }
        } catch (SQLException e) {
            logger.error("create:" + e.getMessage());
            // SQL errors are logged and rethrown as the err_db resource key, so callers never get
            // false for a database failure.
            throw new ResKeyException(new SkinUtil(), "err_db");
        } finally {
            if (conn!=null) {
                conn.close();
                conn = null;
            }
        }
        return rowcount > 0 ? true : false;
    }

    /**
     * Steps run in this order: delete the row, drop the cache entry, delete the logo file, then
     * delete each shop directory with its auctions.
     */
    public boolean del() throws ResKeyException, ErrMsgException {
        int rowcount = 0;
        Conn conn = null;
        try {
            conn = new Conn(connname);
            PreparedStatement ps = conn.prepareStatement(QUERY_DEL);
            ps.setString(1, userName);
            rowcount = conn.executePreUpdate();

            // The cache entry is dropped even when no row was deleted; if one was, it is dropped
            // again after the try.
            AuctionShopCache uc = new AuctionShopCache(this);
            primaryKey.setValue(userName);
            uc.refreshDel(primaryKey);

            // 删除商店的Logo
            File file = new File(Global.getRealPath() + logo);
            file.delete();

            // 删除商店名下所有的目录
            AuctionShopDirDb asdd = new AuctionShopDirDb();
            // Directory removal sits in the same try. An SQLException there is logged, and
            // rowcount from the row delete still decides the result. An ErrMsgException or
            // ResKeyException from delWithAuction leaves the method after the connection is
            // closed, without the second cache refresh.
            Vector v = asdd.list(userName);
            Iterator ir = v.iterator();
            while (ir.hasNext()) {
                asdd = (AuctionShopDirDb) ir.next();
                asdd.delWithAuction();
            }
        } catch (SQLException e) {
            logger.error("del:" + e.getMessage());
        } finally {
            if (conn != null) {
                conn.close();
                conn = null;
            }
        }

        if (rowcount > 0) {
            AuctionShopCache cc = new AuctionShopCache(this);
            primaryKey.setValue(userName);
            cc.refreshDel(primaryKey);
        }
        return rowcount > 0 ? true : false;
    }

    /**
     * getObjectRaw
     *
     * @param pk PrimaryKey
     * @return ObjectDb
     */
    public ObjectDb getObjectRaw(PrimaryKey pk) {
        // The key's string value is the user name, so this returns an instance already loaded by
        // the constructor.
        return new  AuctionShopDb(pk.getStrValue());
    }

    public AuctionShopDb getAuctionShopDb(String userName) {
        return (AuctionShopDb) getObjectDb(userName);
    }

    /**
     * Goes through the cache, so repeated lookups of one id reach the database only until a row
     * has been cached.
     */
    public String getShopUserNameById(int id) {
        AuctionShopCache asc = new AuctionShopCache(this);
        return asc.getShopUserNameById(id);
    }

    public void load() {
        ResultSet rs = null;
        Conn conn = new Conn(connname);
        try {
            PreparedStatement ps = conn.prepareStatement(QUERY_LOAD);
            ps.setString(1, userName);
            // primaryKey is set before the query, so it matches userName even when no row is
            // found.
            primaryKey.setValue(userName);
            rs = conn.executePreQuery();
            if (rs.next()) {
                shopName = rs.getString(1);
                address = rs.getString(2);
                tel = rs.getString(3);
                desc = rs.getString(4);
                // Any nonzero isValid counts as valid, while IS_RECOMMANDED below counts only when
                // it is exactly 1; a stored 2 is valid but not recommended.
                valid = rs.getInt(5)!=0?true:false;
                reason = rs.getString(6);
                openDate = DateUtil.parse(rs.getString(7));
                id = rs.getInt(8);
                logo = rs.getString(9);
                logoWidth = rs.getInt(10);
                skinCode = rs.getString(11);
                recommanded = rs.getInt(12)==1?true:false;
                contacter = StrUtil.getNullStr(rs.getString(13));
                loaded = true;
            }
        } catch (SQLException e) {
            logger.error("load:" + e.getMessage());
        } finally {
            if (conn!=null) {
                conn.close();
                conn = null;
            }
        }
    }

    /**
     * Placeholders follow QUERY_SAVE. userName is only the where key, so save cannot move a shop
     * to another user, and id and openDate are never rewritten.
     */
    public boolean save() throws ErrMsgException {
        int rowcount = 0;
        Conn conn = null;
        try {
            conn = new Conn(connname);
            PreparedStatement ps = conn.prepareStatement(QUERY_SAVE);
            ps.setString(1, shopName);
            ps.setString(2, address);
            ps.setString(3, tel);
            ps.setString(4, desc);
            ps.setInt(5, valid?1:0);
            ps.setString(6, reason);
            ps.setString(7, logo);
            ps.setInt(8, logoWidth);
            ps.setString(9, skinCode);
            ps.setInt(10, recommanded ? 1 : 0);
            ps.setString(11,contacter);
            ps.setString(12, userName);

            rowcount = conn.executePreUpdate();
        }
        catch (SQLException e) {
            logger.error("save:" + e.getMessage());
        }
        finally {
            if (conn!=null) {
                conn.close();
                conn = null;
            }
            // Runs in finally, so the cache is refreshed even when the update failed or matched no
            // row.
            AuctionShopCache uc = new AuctionShopCache(this);
            primaryKey.setValue(userName);
            uc.refreshSave(primaryKey);
        }
        // SQL errors are only logged here, so false means either a database failure or no shop row
        // for userName.
        return rowcount>0 ? true:false;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setOpenDate(Date openDate) {
        this.openDate = openDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setLogoWidth(int logoWidth) {
        this.logoWidth = logoWidth;
    }

    public void setSkinCode(String skinCode) {
        this.skinCode = skinCode;
    }

    public void setRecommanded(boolean recommanded) {
        this.recommanded = recommanded;
    }

    public void setContacter(String contacter) {
        this.contacter = contacter;
    }

    public String getUserName() {
        return userName;
    }

    public String getShopName() {
        return shopName;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isValid() {
        return valid;
    }

    public String getReason() {
        return reason;
    }

    public Date getOpenDate() {
        return openDate;
    }

    public int getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public int getLogoWidth() {
        return logoWidth;
    }

    public String getSkinCode() {
        return skinCode;
    }

    public boolean isRecommanded() {
        return recommanded;
    }

    public String getContacter() {
        return contacter;
    }

    public static final int LOGO_NO_WIDTH = 0;

    private String userName;
    private String shopName;
    private String address;
    private String tel;
    private String desc;
    private boolean valid;
    private String reason;
    private Date openDate;
    private int id;
    private String logo;
    /**
     * Stays LOGO_NO_WIDTH until load or setLogoWidth sets another width.
     */
    private int logoWidth = LOGO_NO_WIDTH;
    private String skinCode;
    private boolean recommanded = false;
    private String contacter;

    /**
     * These statements fix the placeholder and column order that create, save, load and del rely
     * on. Changing a column list means changing the matching setX and getX indices in those
     * methods.
     */
    public void initDB() {
        tableName = "plugin_auction_shop";
        primaryKey = new PrimaryKey("userName", PrimaryKey.TYPE_STRING);
        objectCache = new AuctionShopCache(this);
        QUERY_CREATE = "insert into plugin_auction_shop (userName, shopName, address, tel, shopDesc, isValid, reason, id, openDate, IS_RECOMMANDED, contacter, skinCode) values (?,?,?,?,?,?,?,?,?,?,?,?)";
        QUERY_SAVE = "update plugin_auction_shop set shopName=?, address=?, tel=?, shopDesc=?, isValid=?, reason=?, logo=?, logoWidth=?, skinCode=?, IS_RECOMMANDED=?, contacter=? where userName=?";
        QUERY_LOAD = "select shopName, address, tel, shopDesc, isValid, reason, openDate, id, logo, logoWidth, skinCode, IS_RECOMMANDED, contacter from plugin_auction_shop where userName=?";
        QUERY_DEL = "delete from plugin_auction_shop where userName=?";
        isInitFromConfigDB = false;
    }
}
