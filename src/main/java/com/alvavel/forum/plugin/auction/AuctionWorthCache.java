/*
 * Caches, per message root id, the array of worth row ids of an auction, in the "AUCTIONWORTH"
 * group. getWorthOfAuction reads the cache first, falls back to a query on the worth table and
 * stores only non-empty results. refreshWorthOfAuction removes a root's entry, so the next read
 * queries the table again and sees changed rows.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.base.ObjectCache;
import cn.js.fan.db.Conn;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AuctionWorthCache extends ObjectCache {
    /**
     * Cache key is this prefix plus the root id; root 42 uses "AUCTIONWORTH_42".
     */
    final String auctionPrefix = "AUCTIONWORTH_";

    public AuctionWorthCache() {
    }

    public AuctionWorthCache(AuctionWorthDb auctionWorthDb) {
        super(auctionWorthDb);
    }

    public void setGroup() {
        this.group = "AUCTIONWORTH";
    }

    public void setGroupCount() {
        this.COUNT_GROUP_NAME = "AUCTIONWORTH_COUNT";
    }

    public void refreshWorthOfAuction(int msgRootId) {
        try {
            // Failures are logged and not thrown, so the caller cannot tell whether the entry was
            // removed.
            rmCache.remove(auctionPrefix + msgRootId, group);
        } catch (Exception e) {
            logger.error("refreshWorthOfAuction:" + e.getMessage());
        }
    }

    public long[] getWorthOfAuction(long msgRootId) {
        String sql = "select id from " + objectDb.getTableName()
                 + " where msgRootId=?";

        long[] ids = null;

        try {
            // A cache failure is logged and treated the same as a miss.
            ids = (long[]) rmCache.getFromGroup(auctionPrefix + msgRootId, group);
        } catch (Exception e) {
            logger.error("getWorthOfAuction:" + e.getMessage());
        }
        if (ids != null) {
            return ids;
        }

        Conn conn = new Conn(connname);
        ResultSet rs = null;
        try {
            PreparedStatement ps = conn.prepareStatement(sql);
            ps.setLong(1, msgRootId);
            rs = conn.executePreQuery();

            // The array is sized from the row count reported by the connection before the rows are
            // read. Each id is read with getInt and stored as a long.
            ids = new long[conn.getRows()];
            int i = 0;
            while (rs.next()) {
                int id = rs.getInt(1);
                ids[i] = id;
                i++;
            }
        } catch (SQLException e) {
            logger.error(e.getMessage());
            ids = null;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                rs = null;
            }
            if (conn != null) {
                conn.close();
                conn = null;
            }
        }
        // An empty result is never cached, so a root without worth rows is queried again each
        // time; after an SQL error, null is returned.
        if (ids != null && ids.length>0) {
            try {
                rmCache.putInGroup(auctionPrefix + msgRootId, group, ids);
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        }
        return ids;
    }

}
