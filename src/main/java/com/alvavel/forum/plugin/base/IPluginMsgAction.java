/*
 * Hooks that a plugin implements to act when topics and replies are created, edited or deleted.
 * Form posts pass the stored message and the uploaded fields. AuctionMsgAction returns false when
 * storing fails and throws ErrMsgException with a message when a field is wrong.
 */
package com.alvavel.forum.plugin.base;

import cn.js.fan.util.ErrMsgException;
import cn.js.fan.util.ResKeyException;

import com.alvavel.forum.MsgDb;
import com.alvavel.kit.util.FileUpload;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public interface IPluginMsgAction {
	boolean editTopic(ServletContext application, HttpServletRequest request, MsgDb md, FileUpload fu) throws ErrMsgException;

	boolean AddNew(ServletContext application, HttpServletRequest request, MsgDb md, FileUpload fu) throws ErrMsgException;

	/**
	 * A quick reply carries only the new message id and no form.
	 */
	boolean AddQuickReply(ServletContext application, HttpServletRequest request, long replyMsgId) throws ErrMsgException;

	boolean delTopic(ServletContext application, HttpServletRequest request, MsgDb md) throws ErrMsgException;

	boolean delSingleMsg(long delId) throws ResKeyException;

	boolean AddReply(ServletContext application, HttpServletRequest request, MsgDb md, FileUpload fu) throws ErrMsgException;
}
