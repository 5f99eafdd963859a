/*
 * Topic-list head of an info board: position 0 gives the board rule, passed through StrUtil.ubb,
 * and every other position gives "".
 */
package com.alvavel.forum.plugin.info;

import cn.js.fan.util.StrUtil;

import com.alvavel.forum.plugin.base.IPluginViewListThread;

import javax.servlet.http.HttpServletRequest;

/**
 * The head of a board's topic list: the board's rule at position 0.
 */
public class InfoViewListThread implements IPluginViewListThread {
	HttpServletRequest request;
	private String boardCode;

	public InfoViewListThread(HttpServletRequest request, String boardCode) {
		this.request = request;
		this.boardCode = boardCode;
	}

	public boolean IsPluginBoard() {
		InfoBoardDb sb = new InfoBoardDb();
		return sb.isPluginBoard(boardCode);
	}

	public String render(int position) {
		String str = "";
		switch (position) {
			case 0:
				InfoBoardDb sb = new InfoBoardDb();
				sb = sb.getInfoBoardDb(boardCode);
				// The rule is read from a freshly loaded board record on each render(0) call, so
				// the head shows a changed rule at once.
				str = StrUtil.ubb(request, sb.getBoardRule(), true);
				break;
			default:
				break;
		}
		return str;
	}
}
