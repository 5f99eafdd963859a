/*
 * Entry point of a plugin: it gives the plugin's UI, privilege checks and message actions, and
 * says which boards and messages belong to it.
 */
package com.alvavel.forum.plugin.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

public interface IPluginUnit {
	IPluginUI getUI(HttpServletRequest request, HttpServletResponse response, JspWriter out);

	IPluginPrivilege getPrivilege();

	IPluginMsgAction getMsgAction();

	boolean isPluginMsg(long msgId);

	boolean isPluginBoard(String boardCode);
}
