/*
 * Acts as the plugin's view factory. It holds the request it was built with and passes that
 * request, together with the board code and message arguments, into a new view object on each
 * call. getSkin likewise returns a new InfoSkin on each call.
 */
package com.alvavel.forum.plugin.info;

import cn.js.fan.base.ISkin;

import com.alvavel.forum.MsgDb;
import com.alvavel.forum.plugin.base.IPluginUI;
import com.alvavel.forum.plugin.base.IPluginViewAddMsg;
import com.alvavel.forum.plugin.base.IPluginViewAddReply;
import com.alvavel.forum.plugin.base.IPluginViewEditMsg;
import com.alvavel.forum.plugin.base.IPluginViewListThread;
import com.alvavel.forum.plugin.base.IPluginViewShowMsg;

import javax.servlet.http.HttpServletRequest;

public class InfoUI implements IPluginUI {
	/**
	 * This is the request captured at construction. Every view built later renders with its locale
	 * and context, so an instance should not outlive one request.
	 */
	HttpServletRequest request;

	public InfoUI(HttpServletRequest request) {
		this.request = request;
	}

	public IPluginViewListThread getViewListThread(String boardCode) {
		return new InfoViewListThread(request, boardCode);
	}

	public IPluginViewAddMsg getViewAddMsg(String boardCode) {
		return new InfoViewAddMsg(request, boardCode);
	}

	public IPluginViewAddReply getViewAddReply(String boardCode, long msgRootId) {
		return new InfoViewAddReply(request, boardCode, msgRootId);
	}

	public IPluginViewEditMsg getViewEditMsg(String boardCode, long msgId) {
		return new InfoViewEditMsg(request, boardCode, msgId);
	}

	public IPluginViewShowMsg getViewShowMsg(String boardCode, MsgDb msgDb) {
		return new InfoViewShowMsg(request, boardCode, msgDb);
	}

	public ISkin getSkin() {
		return new InfoSkin();
	}
}
