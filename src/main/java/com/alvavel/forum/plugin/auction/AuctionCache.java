/*
 * Caches AuctionDb objects under the AUCTION group and keeps their counts under AUCTIONCOUNT.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.base.ObjectCache;

public class AuctionCache extends ObjectCache {
    public AuctionCache(AuctionDb auctionDb) {
        super(auctionDb);
    }

    public void setGroup() {
        group = "AUCTION";
    }

    public void setGroupCount() {
        COUNT_GROUP_NAME = "AUCTIONCOUNT";
    }
}
