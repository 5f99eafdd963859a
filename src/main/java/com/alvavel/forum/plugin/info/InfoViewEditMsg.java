/*
 * Builds the edit form once, in the constructor, and render only hands out the stored strings. The
 * form is the FORM_ADD template with an option list of every configured type, the topic's current
 * type selected, and the board's skin path filled in.
 */
package com.alvavel.forum.plugin.info;

import com.alvavel.forum.MsgDb;
import com.alvavel.forum.plugin.base.IPluginViewEditMsg;

import java.util.Iterator;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

/**
 * The edit form of a topic: FORM_ADD with the topic's type selected. A reply gets no form.
 */
public class InfoViewEditMsg implements IPluginViewEditMsg {
	HttpServletRequest request;
	private String boardCode;
	private long msgId;
	private String formNote = "";
	private String formElement = "";

	public InfoViewEditMsg(HttpServletRequest request, String boardCode, long msgId) {
		this.request = request;
		this.boardCode = boardCode;
		this.msgId = msgId;
		init();
	}

	public void init() {
		MsgDb md = new MsgDb();
		md = md.getMsgDb(msgId);
		// A reply (replyid not -1) returns here, so formNote and formElement stay "" and render
		// gives "" everywhere.
		if (md.getReplyid()!=-1)
			return;
		InfoDb infoDb = new InfoDb();
		infoDb = infoDb.getInfoDb(msgId);
		String options = "";
		Iterator ir = new InfoConfig().getAllType().iterator();
		while (ir.hasNext()) {
			InfoType it = (InfoType)ir.next();
			// Codes must match exactly; when none matches the topic's type, no option is selected.
			String selected = it.getCode().equals(infoDb.getTypeCode()) ? " selected" : "";
			options += "<option value='" + it.getCode() + "'" + selected + ">" + it.getName() + "</option>";
		}
		formNote = InfoSkin.LoadString(request, "LABEL_EDIT_MSG");
		formElement = InfoSkin.LoadString(request, "FORM_ADD");
		// quoteReplacement stops a $ or backslash in a type's code or name being read as a group
		// reference; only the first $options is replaced.
		formElement = formElement.replaceFirst("\\$options", Matcher.quoteReplacement(options));
		InfoBoardDb ab = new InfoBoardDb();
		ab = ab.getInfoBoardDb(boardCode);
		String path = "plugin/info/" + InfoSkin.getSkinPath(ab.getSkinCode());
		// Every $skinpath is replaced: skin code default gives plugin/info/skin/default.
		formElement = formElement.replaceAll("\\$skinpath", path);
	}

	public boolean IsPluginBoard() {
		InfoBoardDb sb = new InfoBoardDb();
		return sb.isPluginBoard(boardCode);
	}

	/**
	 * Position 0 gives the note and 1 the form. Any other position gives "".
	 */
	public String render(int position) {
		switch (position) {
			case 0:
				return formNote;
			case 1:
				return formElement;
			default:
				return "";
		}
	}
}
