/*
 * Lets a plugin decide who may post, reply, edit, quick-reply or manage on its boards. Each check
 * returns a boolean or throws ErrMsgException carrying a message.
 */
package com.alvavel.forum.plugin.base;

import cn.js.fan.util.ErrMsgException;

import com.alvavel.forum.MsgDb;

import javax.servlet.http.HttpServletRequest;

public interface IPluginPrivilege {
	boolean canAddNew(HttpServletRequest request, String boardCode) throws ErrMsgException;

	boolean canAddReply(HttpServletRequest request, String boardCode, long msgRootId) throws ErrMsgException;

	boolean canEdit(HttpServletRequest request, MsgDb md) throws ErrMsgException;

	boolean canAddQuickReply(HttpServletRequest request, MsgDb md) throws ErrMsgException;

	boolean canManage(HttpServletRequest request, long msgId) throws ErrMsgException;
}
