package com.alvavel.forum.plugin.auction;

import cn.js.fan.util.ErrMsgException;

import com.alvavel.forum.MsgDb;
import com.alvavel.forum.Privilege;
import com.alvavel.forum.plugin.base.IPluginPrivilege;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Privilege checks for the auction plugin. Most checks throw an ErrMsgException rather than return
 * false when the board does not load as an auction board.
 */
public class AuctionPrivilege implements IPluginPrivilege {
	static Logger logger = Logger.getLogger(AuctionPrivilege.class.getName());

	/**
	 * 是否能发帖
	 * @param request HttpServletRequest
	 * @param boardcode String
	 * @return boolean
	 * @throws ErrMsgException
	 */
	public boolean canAddNew(HttpServletRequest request, String boardcode) throws ErrMsgException {
		AuctionBoardDb sb = new AuctionBoardDb();
		sb = (AuctionBoardDb) sb.getObjectDb(boardcode);
		// An unknown board, or one that is not an auction board, raises an error. Any board that
		// loads allows new posts.
		if (!sb.isLoaded())
			throw new ErrMsgException(AuctionSkin.LoadString(request, "addNewErrorBoardInvalid"));

		return true;
	}

	/**
	 * 是否是Owner
	 * @param request HttpServletRequest
	 * @return boolean
	 * @throws ErrMsgException
	 */
	public boolean isOwner(HttpServletRequest request, int msgRootId) throws ErrMsgException {
		String userName = Privilege.getUser(request);
		AuctionDb sd = new AuctionDb();
		sd = sd.getAuctionDb(msgRootId);
		// Only an exact match with the seller stored on the auction record counts as owner.
		if (sd.getUserName().equals(userName))
			return true;
		else
			return false;
	}

	/**
	 * 能否回复贴子
	 * @param request HttpServletRequest
	 * @param boardcode String
	 * @return boolean
	 * @throws ErrMsgException
	 */
	public boolean canAddReply(HttpServletRequest request, String boardcode,
							   long rootid) throws ErrMsgException {
		AuctionBoardDb sb = new AuctionBoardDb();
		sb = (AuctionBoardDb) sb.getObjectDb(boardcode);
		if (!sb.isLoaded())
			throw new ErrMsgException(AuctionSkin.LoadString(request, "addNewErrorBoardInvalid"));

		return true;
	}

	/**
	 * 能否编辑帖子（含主题贴及回复贴）
	 * 在拍卖时不能修改拍卖贴
	 * @param request HttpServletRequest
	 * @param msg MsgDb
	 * @return boolean
	 * @throws ErrMsgException
	 */
	public boolean canEdit(HttpServletRequest request, MsgDb msg) throws
			ErrMsgException {
		AuctionBoardDb sb = new AuctionBoardDb();
		sb = (AuctionBoardDb) sb.getObjectDb(msg.getboardcode());
		if (!sb.isLoaded())
			throw new ErrMsgException(AuctionSkin.LoadString(request, "addNewErrorBoardInvalid"));

		Privilege privilege = new Privilege();
		String userName = privilege.getUser(request);
		boolean re = false;

		if (userName.equals(msg.getName())) {
			re = true;
		}

		AuctionDb ad = new AuctionDb();
		ad = ad.getAuctionDb(msg.getId());
		// This runs after the author check, so once any bid price is recorded even the author gets
		// an error instead of false.
		if (ad.getCurBidPrice()!=0)
			throw new ErrMsgException(AuctionSkin.LoadString(request, "err_auction_custom_take_part_in"));

		return re;
	}

	/**
	 * 是否能添加回复
	 * @param request HttpServletRequest
	 * @param msg MsgDb
	 * @return boolean
	 * @throws ErrMsgException
	 */
	public boolean canAddQuickReply(HttpServletRequest request, MsgDb msg) throws
			ErrMsgException {
		return true;
	}

	/**
	 * Manage privilege
	 * @param request HttpServletRequest
	 * @param msgId long
	 * @return boolean：是否有删除、修改帖子等权限
	 * @throws ErrMsgException
	 */
	public boolean canManage(HttpServletRequest request, long msgId) throws ErrMsgException {
		MsgDb md = new MsgDb();
		md = md.getMsgDb(msgId);
		String boardcode = md.getboardcode();
		AuctionBoardDb sb = new AuctionBoardDb();
		sb = (AuctionBoardDb) sb.getObjectDb(boardcode);
		if (!sb.isLoaded())
			throw new ErrMsgException(AuctionSkin.LoadString(request, "addNewErrorBoardInvalid"));

		Privilege pvg = new Privilege();
		String userName = pvg.getUser(request);
		boolean re = false;

		// 是帖子贴主，则可以管理
		long rootid = md.getRootid();
		// From here md is the root post, so the author test and the replyid check below use the
		// root, not the post given by msgId.
		md = md.getMsgDb(rootid);
		if (userName.equals(md.getName())) {
			re = true;
		}

		boolean isUserManager = false;

		// 是版主或管理员，则可以管理
		if (pvg.canManage(request, msgId)) {
			isUserManager = true;
			re = true;
		}

		// 拍卖主贴中有人出价时，非版主或管理员不能管理，若其为出价者则需提醒
		if (md.getReplyid()==-1) {
			AuctionDb ad = new AuctionDb();
			ad = ad.getAuctionDb(msgId);
			if (ad.getCurBidPrice() != 0) {
				if (ad.getSellType() == AuctionDb.SELL_TYPE_AUCTION) {
					if (!isUserManager) {
						re = false;
						if (userName.equals(ad.getUserName())) {
							throw new ErrMsgException(AuctionSkin.
									LoadString(request,
											   "err_auction_custom_take_part_in"));
						}
					}
				}
			}
		}

		return re;
	}

}
