/*
 * Reply-form view of the info plugin: it reports whether the board uses the plugin and renders
 * nothing.
 */
package com.alvavel.forum.plugin.info;

import com.alvavel.forum.plugin.base.IPluginViewAddReply;

import javax.servlet.http.HttpServletRequest;

/**
 * Replies carry no plugin data, so the reply form gets nothing from this plugin.
 */
public class InfoViewAddReply implements IPluginViewAddReply {
	HttpServletRequest request;
	private String boardCode;
	private long msgRootId;

	public InfoViewAddReply(HttpServletRequest request, String boardCode, long msgRootId) {
		this.request = request;
		this.boardCode = boardCode;
		this.msgRootId = msgRootId;
	}

	/**
	 * The board record is looked up on every call, not cached.
	 */
	public boolean IsPluginBoard() {
		InfoBoardDb sb = new InfoBoardDb();
		return sb.isPluginBoard(boardCode);
	}

	/**
	 * The position is ignored, so every slot of the reply form stays empty.
	 */
	public String render(int position) {
		return "";
	}
}
