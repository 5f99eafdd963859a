/*
 * Supplies the auction plugin's forum views: each getter builds a new auction-specific view for
 * the given board, message or topic. The request passed to the constructor goes to every view, so
 * an instance is meant for one request.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.base.ISkin;

import com.alvavel.forum.MsgDb;
import com.alvavel.forum.plugin.base.IPluginUI;
import com.alvavel.forum.plugin.base.IPluginViewAddMsg;
import com.alvavel.forum.plugin.base.IPluginViewAddReply;
import com.alvavel.forum.plugin.base.IPluginViewEditMsg;
import com.alvavel.forum.plugin.base.IPluginViewListThread;
import com.alvavel.forum.plugin.base.IPluginViewShowMsg;

import javax.servlet.http.HttpServletRequest;

public class AuctionUI implements IPluginUI {
  HttpServletRequest request;
  public AuctionUI(HttpServletRequest request) {
    this.request = request;
  }

  public IPluginViewListThread getViewListThread(String boardCode) {
    return new AuctionViewListThread(request, boardCode);
  }

  public IPluginViewAddMsg getViewAddMsg(String boardCode) {
    return new AuctionViewAddMsg(request, boardCode);    
  }

  public IPluginViewAddReply getViewAddReply(String boardCode, long msgRootId) {
    return new AuctionViewAddReply(request, boardCode, msgRootId);
  }

  public IPluginViewEditMsg getViewEditMsg(String boardCode, long msgId) {
    return new AuctionViewEditMsg(request, boardCode, msgId);
  }

  public IPluginViewShowMsg getViewShowMsg(String boardCode, MsgDb msgDb) {
    return new AuctionViewShowMsg(request, boardCode, msgDb);
  }

  /**
   * A new AuctionSkin is returned on each call.
   */
  public ISkin getSkin() {
    return new AuctionSkin();
  }
}
