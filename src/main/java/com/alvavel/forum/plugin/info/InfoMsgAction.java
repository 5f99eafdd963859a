/*
 * Hooks the info plugin into forum message actions. For topic roots it keeps an InfoDb record
 * keyed by the message id, carrying the type code taken from the upload field "typeCode". A new
 * topic creates that record, an edit updates its type and a topic delete removes it. Replies,
 * quick replies and single-message deletes do nothing and return true.
 */
package com.alvavel.forum.plugin.info;

import cn.js.fan.util.ErrMsgException;
import cn.js.fan.util.ResKeyException;

import com.alvavel.forum.MsgDb;
import com.alvavel.forum.plugin.base.IPluginMsgAction;
import com.alvavel.kit.util.FileUpload;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class InfoMsgAction implements IPluginMsgAction {
	Logger logger;

	public InfoMsgAction() {
		logger = Logger.getLogger(this.getClass().getName());
	}

	public synchronized boolean editTopic(ServletContext application, HttpServletRequest request, MsgDb md, FileUpload fu) throws ErrMsgException {
		boolean re = true;
		// A replyid of -1 marks a topic root; for replies nothing is stored and true is returned.
		if (md.getReplyid()==-1) {
			InfoDb infoDb = new InfoDb();
			infoDb = infoDb.getInfoDb(md.getId());

			String typeCode = fu.getFieldValue("typeCode");
			// A missing or empty typeCode stops the edit with a localized error before anything is
			// saved.
			if (typeCode==null || typeCode.equals("")) {
				throw new ErrMsgException(InfoSkin.LoadString(request, "err_want_typecode"));
			}
			infoDb.setTypeCode(typeCode);
			re = infoDb.save();		
		}
		return re;
	}

	public boolean AddNew(ServletContext application, HttpServletRequest request, MsgDb md, FileUpload fu) throws ErrMsgException {
		String typeCode = fu.getFieldValue("typeCode");
		if (typeCode==null || typeCode.equals("")) {
			throw new ErrMsgException(InfoSkin.LoadString(request, "err_want_typecode"));
		}
		InfoDb infoDb = new InfoDb();
		// Using the message id as the key lets editTopic and delTopic find this record later
		// through getInfoDb(md.getId()).
		infoDb.setId(md.getId());
		infoDb.setTypeCode(typeCode);
		infoDb.setUserName(md.getName());
		boolean re = false;
		try {
			re = infoDb.create();
		}
		catch (ResKeyException e) {
			// The resource-key error is converted to an ErrMsgException carrying the message
			// localized for this request.
			throw new ErrMsgException(e.getMessage(request));
		}
		return re;
	}

	public boolean AddQuickReply(ServletContext application, HttpServletRequest request, long replyMsgId) throws ErrMsgException {
		return true;
	}


	public boolean delTopic(ServletContext application, HttpServletRequest request, MsgDb md) throws ErrMsgException {
		if (md.getReplyid()==-1) {
			InfoDb sd = new InfoDb();
			sd = sd.getInfoDb(md.getId());
			// The result of del is ignored, so delTopic returns true whether or not a row was
			// removed.
			sd.del();
		}
		return true;
	}

	public boolean delSingleMsg(long delId) throws ResKeyException {
		return true;
	}

	public boolean AddReply(ServletContext application, HttpServletRequest request, MsgDb md, FileUpload fu) throws ErrMsgException {
		return true;
	}
}
