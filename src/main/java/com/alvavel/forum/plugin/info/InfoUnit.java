/*
 * Entry point of the "info" plugin. Each call returns new UI, privilege or message-action objects.
 * A board counts as a plugin board only when it has a row in plugin_info_board, while isPluginMsg
 * returns false for every id.
 */
package com.alvavel.forum.plugin.info;

import com.alvavel.forum.plugin.base.IPluginMsgAction;
import com.alvavel.forum.plugin.base.IPluginPrivilege;
import com.alvavel.forum.plugin.base.IPluginUI;
import com.alvavel.forum.plugin.base.IPluginUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

public class InfoUnit implements IPluginUnit {
	/**
	 * This is the plugin code that identifies the unit.
	 */
	public static final String code = "info";

	public InfoUnit() {
	}

	public IPluginUI getUI(HttpServletRequest request, HttpServletResponse response, JspWriter out) {
		return new InfoUI(request);
	}

	public IPluginPrivilege getPrivilege() {
		return new InfoPrivilege();
	}

	public IPluginMsgAction getMsgAction() {
		return new InfoMsgAction();
	}


	public boolean isPluginMsg(long msgId) {
		return false;
	}

	public boolean isPluginBoard(String boardCode) {
		InfoBoardDb sb = new InfoBoardDb();
		return sb.isPluginBoard(boardCode);
	}
}
