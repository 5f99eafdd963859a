/*
 * Caches shop objects and a lookup from a shop's numeric id to its owner's user name.
 * getShopUserNameById reads rmCache under the prefix plus the id, e.g. AuctionShopId_5 for id 5.
 * On a miss it queries the shop table and stores what it finds. setGroup and setGroupCount name
 * the cache groups for shop objects and for shop counts.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.base.ObjectCache;
import cn.js.fan.db.Conn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AuctionShopCache extends ObjectCache {
    String prefix = "AuctionShopId_";
    public AuctionShopCache() {
    }

    public AuctionShopCache(AuctionShopDb auctionShopDb) {
        super(auctionShopDb);
    }

    public String getShopUserNameById(int id) {
        // A null here is a miss. An id with no row is never cached, so each lookup of it goes to
        // the database.
        String userName = (String) rmCache.get(prefix + id);
        if (userName == null) {
            ResultSet rs = null;
            Conn conn = new Conn(connname);
            try {
                String sql = "select userName from " + objectDb.getTableName() +
                             " where id=?";
                PreparedStatement ps = conn.prepareStatement(sql);
                ps.setInt(1, id);
                rs = conn.executePreQuery();
                if (rs.next()) {
                    userName = rs.getString(1);
                    try {
                        // A failed cache put is only logged; the value read from the database is
                        // still returned.
                        rmCache.put(prefix + id, userName);
                    }
                    catch (Exception e) {
                        logger.error("getShopUserNameById1:" + e.getMessage());
                    }
                }
            }
            catch (SQLException e) {
                logger.error("getShopUserNameById2:" + e.getMessage());
            }
            finally {
                if (conn!=null) {
                    conn.close();
                    conn = null;
                }
            }
        }
        // Null when no row has this id or the query failed.
        return userName;
    }

    /**
     * getObjectDb生成的获取对象的key
     */
    public void setGroup() {
        group = "AUCTIONSHOP";
    }

    /**
     * 生成获取对象总数的group key,后面不能跟任何东东
     */
    public void setGroupCount() {
        COUNT_GROUP_NAME = "AUCTIONSHOPCOUNT";
    }

}
