/*
 * Caches AuctionOrderDb objects under the AUCTIONORDER group and keeps their counts under
 * AUCTIONORDERCOUNT.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.base.ObjectCache;

public class AuctionOrderCache extends ObjectCache {
    public AuctionOrderCache(AuctionOrderDb auctionOrderDb) {
        super(auctionOrderDb);
    }

    public void setGroup() {
        group = "AUCTIONORDER";
    }

    public void setGroupCount() {
        COUNT_GROUP_NAME = "AUCTIONORDERCOUNT";
    }
}
