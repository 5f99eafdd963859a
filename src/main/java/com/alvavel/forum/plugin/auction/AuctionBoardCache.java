/*
 * Caches AuctionBoardDb objects under the AUCTIONBOARD_ group and keeps their counts under a
 * separate group name.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.base.ObjectCache;

public class AuctionBoardCache extends ObjectCache {
	public AuctionBoardCache(AuctionBoardDb auctionBoardDb) {
		super(auctionBoardDb);
	}

	public void setGroup() {
		group = "AUCTIONBOARD_";
	}

	public void setGroupCount() {
		COUNT_GROUP_NAME = "AUCTIONBOARD_COUNT_";
	}
}
