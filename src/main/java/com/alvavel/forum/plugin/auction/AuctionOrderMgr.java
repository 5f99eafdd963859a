/*
 * Lets the buyer and seller of an order rate each other. Each judge method decides who may rate:
 * the party once while its score is still SCORE_NONE, or any user with the "auction" privilege at
 * any time. It then checks the submitted score against the three judge levels and saves the order.
 * After that it shifts the rated user's credit by the change in score and sends the same notice to
 * both parties as a site message and an email. A user who may not rate gets an ErrMsgException.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.mail.SendMail;
import cn.js.fan.util.ErrMsgException;
import cn.js.fan.util.ParamUtil;
import cn.js.fan.util.StrUtil;
import cn.js.fan.web.SkinUtil;

import com.alvavel.forum.Privilege;
import com.alvavel.forum.message.MessageDb;
import com.alvavel.forum.person.UserDb;

import javax.servlet.http.HttpServletRequest;

public class AuctionOrderMgr {

	public AuctionOrderMgr() {
	}

	/**
	 * Only the three configured judge levels pass; SCORE_NONE and any other number are rejected.
	 */
	private static boolean isJudgeScore(int score) {
		return score == AuctionOrderDb.JUDGE_GOOD
				|| score == AuctionOrderDb.JUDGE_COMMON
				|| score == AuctionOrderDb.JUDGE_BAD;
	}
	
	// 买家评价卖家
	public boolean judgeSellerScore(HttpServletRequest request, AuctionOrderDb ao) throws ErrMsgException {
		Privilege pvg = new Privilege();
		String userName = pvg.getUser(request);		
		int sScore = ao.getSellerScore();
		boolean canDo = false;
		// The buyer may rate the seller only once; a user with the auction privilege may rate or
		// re-rate regardless of who they are.
		if (ao.getBuyer().equals(userName) && sScore==AuctionOrderDb.SCORE_NONE)
			canDo = true;
		cn.js.fan.module.pvg.Privilege pvg2 = new cn.js.fan.module.pvg.Privilege();
		if (pvg2.isUserPrivValid(request, "auction"))
			canDo = true;
		
		if (canDo) {
			// An invalid or missing score returns false before anything is saved.
			int sellerScore = ParamUtil.getInt(request, "score");
			if (!isJudgeScore(sellerScore))
				return false;
			int oldSellerScore = ao.getSellerScore();
			ao.setSellerScore(sellerScore);
			
			if (ao.save()) {
				UserDb user = new UserDb();
				user = user.getUser(ao.getSeller());				
				// 计算信用
				int credit = user.getCredit();
				// The credit moves by the difference from the previous score, and a first rating
				// counts from 0. For example, with good = 10 and bad = -10, changing good to bad
				// takes 20 off.
				credit += sellerScore - (oldSellerScore == AuctionOrderDb.SCORE_NONE ? 0 : oldSellerScore);
				user.setCredit(credit);
				user.save();
				
				// 发通知
				AuctionConfig ac = new AuctionConfig();
				String subject = ac.getProperty("judgeNotice.subject");
				String body = ac.getProperty("judgeNotice.body");
				body = body.replaceFirst("\\$user", userName);
				body = body.replaceAll("\\$orderId", ao.getId() + "");	
				
				String rootPath = cn.js.fan.web.Global.getRootPath();
				rootPath = rootPath.replaceFirst("http", "hhttttpp");
				body = body.replaceAll("\\$rootPath", rootPath);
				
				body = body.replaceFirst("\\$judgeDesc", ao.getJudgeDesc(request, sellerScore));
				// $credit is filled with this rating's score, not with the user's new credit
				// total.
				body = body.replaceFirst("\\$credit", sellerScore + "");
				
				String ubbBody = ac.getProperty("judgeNotice.ubbBody");
				ubbBody = ubbBody.replaceFirst("\\$user", userName);
				ubbBody = ubbBody.replaceAll("\\$orderId", ao.getId() + "");				
				ubbBody = ubbBody.replaceAll("\\$rootPath", rootPath);
				ubbBody = ubbBody.replaceFirst("\\$judgeDesc", ao.getJudgeDesc(request, sellerScore));
				ubbBody = ubbBody.replaceFirst("\\$credit", sellerScore + "");			
				
				MessageDb msd = new MessageDb();
				msd.title = subject;
				msd.content = ubbBody;
				msd.sender = MessageDb.USER_SYSTEM;
				msd.type = 10;
				msd.ip = "0.0.0.0";
				
				//发送给卖家
				msd.receiver = ao.getSeller();
				msd.create();
				//发送给买家
				msd.receiver = ao.getBuyer();
				msd.create();

				String from = StrUtil.GBToUnicode(ac.getEmailAlias());
				from += "<"+ac.getEmail()+">";
				SendMail sm = new SendMail();
				// user still holds the rated seller here, so the first mail goes to the seller and
				// the second to the buyer.
				sm.send(cn.js.fan.web.Global.smtpServer, 
					 cn.js.fan.web.Global.smtpPort, 
					 cn.js.fan.web.Global.smtpUser, 
					 cn.js.fan.web.Global.smtpPwd, 
					 user.getEmail(), from, subject, body);	
				//买家							
				user = user.getUser(ao.getBuyer());
				sm.send(cn.js.fan.web.Global.smtpServer, 
						 cn.js.fan.web.Global.smtpPort, 
						 cn.js.fan.web.Global.smtpUser, 
						 cn.js.fan.web.Global.smtpPwd, 
						 user.getEmail(), from, subject, body);									
				
				return true;
			}
			else
				return false;
		}
		else {
			// The seller trying to rate their own side gets err_score_self; anyone else refused,
			// including a buyer who already rated, gets err_score_sellers.
			if (userName.equals(ao.getSeller()))
				throw new ErrMsgException(SkinUtil.LoadString(request, "res.forum.plugin.auction", "err_score_self"));
			else
				throw new ErrMsgException(SkinUtil.LoadString(request, "res.forum.plugin.auction", "err_score_sellers"));
		}
	}
	
	// 卖家评价买家
	public boolean judgeBuyerScore(HttpServletRequest request, AuctionOrderDb ao) throws ErrMsgException {	
		Privilege pvg = new Privilege();
		String userName = pvg.getUser(request);		
		int bScore = ao.getBuyerScore();
		boolean canDo = false;
		// Only the seller may rate the buyer, and only once, unless the user has the auction
		// privilege.
		if (ao.getSeller().equals(userName) && bScore==AuctionOrderDb.SCORE_NONE)
			canDo = true;
		cn.js.fan.module.pvg.Privilege pvg2 = new cn.js.fan.module.pvg.Privilege();
		if (pvg2.isUserPrivValid(request, "auction"))
			canDo = true;
		
		if (canDo) {
			// The seller's rating is read from the "score1" parameter, not from "score".
			int buyerScore = ParamUtil.getInt(request, "score1");
			if (!isJudgeScore(buyerScore))
				return false;
			int oldBuyerScore = ao.getBuyerScore();
			ao.setBuyerScore(buyerScore);
			if (ao.save()) {
				UserDb user = new UserDb();
				user = user.getUser(ao.getBuyer());
				
				// 计算信用
				int credit = user.getCredit();
				// The same difference rule as for the seller applies, here to the buyer's credit.
				credit += buyerScore - (oldBuyerScore == AuctionOrderDb.SCORE_NONE ? 0 : oldBuyerScore);
				user.setCredit(credit);
				user.save();
				
				// 发通知
				AuctionConfig ac = new AuctionConfig();
				String subject = ac.getProperty("judgeNotice.subject");
				String body = ac.getProperty("judgeNotice.body");
				body = body.replaceFirst("\\$user", userName);
				body = body.replaceAll("\\$orderId", ao.getId() + "");	
				
				String rootPath = cn.js.fan.web.Global.getRootPath();
				rootPath = rootPath.replaceFirst("http", "hhttttpp");
				body = body.replaceAll("\\$rootPath", rootPath);
				
				body = body.replaceFirst("\\$judgeDesc", ao.getJudgeDesc(request, buyerScore));
				body = body.replaceFirst("\\$credit", buyerScore + "");
				
				String ubbBody = ac.getProperty("judgeNotice.ubbBody");
				ubbBody = ubbBody.replaceFirst("\\$user", userName);
				ubbBody = ubbBody.replaceAll("\\$orderId", ao.getId() + "");				
				ubbBody = ubbBody.replaceAll("\\$rootPath", rootPath);
				ubbBody = ubbBody.replaceFirst("\\$judgeDesc", ao.getJudgeDesc(request, buyerScore));
				ubbBody = ubbBody.replaceFirst("\\$credit", buyerScore + "");	
				
				MessageDb msd = new MessageDb();
				msd.title = subject;
				msd.content = ubbBody;
				msd.sender = MessageDb.USER_SYSTEM;
				msd.type = 10;
				msd.ip = "0.0.0.0";
				
				//发送给卖家
				msd.receiver = ao.getSeller();
				msd.create();
				//发送给买家
				msd.receiver = ao.getBuyer();
				msd.create();

				String from = StrUtil.GBToUnicode(ac.getEmailAlias());
				from += "<"+ac.getEmail()+">";
				SendMail sm = new SendMail();
				// Here the first mail goes to the rated buyer and the second to the seller.
				sm.send(cn.js.fan.web.Global.smtpServer, 
					 cn.js.fan.web.Global.smtpPort, 
					 cn.js.fan.web.Global.smtpUser, 
					 cn.js.fan.web.Global.smtpPwd, 
					 user.getEmail(), from, subject, body);	
				//卖家							
				user = user.getUser(ao.getSeller());
				sm.send(cn.js.fan.web.Global.smtpServer, 
						 cn.js.fan.web.Global.smtpPort, 
						 cn.js.fan.web.Global.smtpUser, 
						 cn.js.fan.web.Global.smtpPwd, 
						 user.getEmail(), from, subject, body);						
				
				return true;
			}
			else
				return false;
		}
		else {
			// Every refused user gets the same err_score_buyers message.
			throw new ErrMsgException(SkinUtil.LoadString(request, "res.forum.plugin.auction", "err_score_buyers"));
		}
	}

}
