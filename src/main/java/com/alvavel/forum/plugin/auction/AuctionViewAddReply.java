/*
 * Reply-form view of the auction plugin; it only answers whether a board uses the plugin.
 */
package com.alvavel.forum.plugin.auction;

import com.alvavel.forum.plugin.base.IPluginViewAddReply;

import javax.servlet.http.HttpServletRequest;

/**
 * Replies carry no auction data, so every position renders nothing.
 */
public class AuctionViewAddReply implements IPluginViewAddReply {
	HttpServletRequest request;
	String boardCode;
	long msgRootId;

	public AuctionViewAddReply(HttpServletRequest request, String boardCode, long msgRootId) {
		this.request = request;
		this.boardCode = boardCode;
		this.msgRootId = msgRootId;
	}

	public String render(int position) {
		return "";
	}

	public boolean IsPluginBoard() {
		AuctionBoardDb sb = new AuctionBoardDb();
		// The new AuctionBoardDb only serves to run the lookup; the result is true when the board
		// has a plugin_auction_board row.
		return sb.isPluginBoard(boardCode);
	}
}
