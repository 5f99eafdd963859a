/*
 * Hands out the plugin's view for each forum page, from the thread list to the add, reply, edit
 * and show pages, plus its skin.
 */
package com.alvavel.forum.plugin.base;

import cn.js.fan.base.ISkin;

import com.alvavel.forum.MsgDb;

public interface IPluginUI {
	IPluginViewListThread getViewListThread(String boardCode);

	IPluginViewAddMsg getViewAddMsg(String boardCode);

	IPluginViewAddReply getViewAddReply(String boardCode, long msgRootId);

	IPluginViewEditMsg getViewEditMsg(String boardCode, long msgId);

	IPluginViewShowMsg getViewShowMsg(String boardCode, MsgDb msgDb);

	ISkin getSkin();
}
