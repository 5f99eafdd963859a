/*
 * Caches AuctionShopDirDb objects under the AUCTIONSHOPDIR group and keeps their counts under
 * AUCTIONSHOPDIRCOUNT.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.base.ObjectCache;

public class AuctionShopDirCache extends ObjectCache {
    public AuctionShopDirCache(AuctionShopDirDb auctionShopDirDb) {
        super(auctionShopDirDb);
    }

    public void setGroup() {
        group = "AUCTIONSHOPDIR";
    }

    public void setGroupCount() {
        COUNT_GROUP_NAME = "AUCTIONSHOPDIRCOUNT";
    }
}
