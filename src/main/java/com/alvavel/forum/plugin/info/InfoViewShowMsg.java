/*
 * Topic view of the info plugin: at position 1, and only for a topic (replyid -1), it prints
 * LABEL_TYPE followed by the name InfoConfig gives for the stored type code.
 */
package com.alvavel.forum.plugin.info;

import com.alvavel.forum.MsgDb;
import com.alvavel.forum.plugin.base.IPluginViewShowMsg;

import javax.servlet.http.HttpServletRequest;

/**
 * Shows a topic's info type at position 1, the topic's body. Replies show nothing.
 */
public class InfoViewShowMsg implements IPluginViewShowMsg {
	HttpServletRequest request;
	private String boardCode;
	private MsgDb msgDb;

	public InfoViewShowMsg(HttpServletRequest request, String boardCode, MsgDb msgDb) {
		this.request = request;
		this.boardCode = boardCode;
		this.msgDb = msgDb;
	}

	public boolean IsPluginBoard() {
		InfoBoardDb sb = new InfoBoardDb();
		return sb.isPluginBoard(boardCode);
	}

	public String render(int position) {
		String str = "";
		if (position==1 && msgDb.getReplyid()==-1) {
			InfoDb infoDb = new InfoDb();
			infoDb = infoDb.getInfoDb(msgDb.getId());
			// A topic with no info record shows nothing, rather than a label with no type after
			// it.
			if (infoDb.isLoaded()) {
				InfoConfig ic = new InfoConfig();
				str = InfoSkin.LoadString(request, "LABEL_TYPE") + ic.getTypeName(infoDb.getTypeCode());
			}
		}
		return str;
	}
}
