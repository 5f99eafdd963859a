package com.alvavel.forum.plugin.info;

import cn.js.fan.util.ErrMsgException;

import com.alvavel.forum.MsgDb;
import com.alvavel.forum.Privilege;
import com.alvavel.forum.plugin.base.IPluginPrivilege;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Permission checks for plugin boards. Most checks throw ErrMsgException when the board has no
 * plugin_info_board row.
 */
public class InfoPrivilege implements IPluginPrivilege {
	static Logger logger = Logger.getLogger(InfoPrivilege.class.getName());

	/**
	 * Any registered board allows new topics, and no per-user check is made.
	 */
	public boolean canAddNew(HttpServletRequest request, String boardCode) throws ErrMsgException {
		InfoBoardDb sb = new InfoBoardDb();
		sb = (InfoBoardDb)sb.getObjectDb(boardCode);
		if (!sb.isLoaded()) {
			throw new ErrMsgException(InfoSkin.LoadString(request, "addNewErrorBoardInvalid"));
		}
		return true;
	}

	/**
	 * Compares the current user with the author stored in InfoDb. A null user gives false.
	 */
	public boolean isOwner(HttpServletRequest request, long msgRootId) throws ErrMsgException {
		String user = Privilege.getUser(request);
		InfoDb id = new InfoDb();
		id = id.getInfoDb(msgRootId);
		return (id.getUserName().equals(user));
	}

	public boolean canAddReply(HttpServletRequest request, String boardCode, long msgRootId) throws ErrMsgException {
		InfoBoardDb sb = new InfoBoardDb();
		sb = (InfoBoardDb)sb.getObjectDb(boardCode);
		if (!sb.isLoaded()) {
			throw new ErrMsgException(InfoSkin.LoadString(request, "addNewErrorBoardInvalid"));
		}
		return true;
	}

	/**
	 * Only the author of a message may edit it
	 * @param request HttpServletRequest
	 * @param md MsgDb
	 * @throws ErrMsgException
	 * @return boolean
	 */
	public boolean canEdit(HttpServletRequest request, MsgDb md) throws ErrMsgException {
		// Beyond the board check, only the message's own author may edit.
		InfoBoardDb sb = new InfoBoardDb();
		sb = (InfoBoardDb)sb.getObjectDb(md.getboardcode());
		if (!sb.isLoaded()) {
			throw new ErrMsgException(InfoSkin.LoadString(request, "addNewErrorBoardInvalid"));
		}
		Privilege privilege = new Privilege();
		String user = privilege.getUser(request);
		boolean re = false;

		if (user.equals(md.getName())) {
			re = true;
		}
		return re;
	}

	/**
	 * Allow anybody to answer a topic
	 * Parameters: request - HttpServletRequest, md - MsgDb
	 */
	public boolean canAddQuickReply(HttpServletRequest request, MsgDb md) throws ErrMsgException {
		return true;
	}

	/**
	 * The author of the topic, or anyone allowed to manage the message, can manage it
	 * @param request HttpServletRequest, msgId long
	 * @throws ErrMsgException
	 * @return boolean
	 */
	public boolean canManage(HttpServletRequest request, long msgId) throws ErrMsgException {
		// Grants access to the root topic's author or to anyone the forum Privilege lets manage
		// msgId.
		MsgDb md = new MsgDb();
		md = md.getMsgDb(msgId);
		String boardCode = md.getboardcode();
		InfoBoardDb sb = new InfoBoardDb();
		sb = (InfoBoardDb)sb.getObjectDb(boardCode);
		if (!sb.isLoaded()) {
			throw new ErrMsgException(InfoSkin.LoadString(request, "addNewErrorBoardInvalid"));
		}

		Privilege privilege = new Privilege();
		String user = privilege.getUser(request);
		boolean re = false;

		long rootId = md.getRootid();
		// From here md is the root topic, so a reply is judged by its topic's author.
		md = md.getMsgDb(rootId);
		if (user.equals(md.getName())) // Reply to be managed by the theme author edit、Delete it
			re = true;

		if (privilege.canManage(request, msgId))
			re = true;

		if (md.getReplyid()==-1L) {
			InfoDb ad = new InfoDb();
			ad = ad.getInfoDb(msgId);
		}
		return re;
	}

}
