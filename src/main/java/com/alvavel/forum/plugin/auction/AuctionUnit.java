/*
 * Entry point that ties the auction plugin into the forum. It hands out the plugin's UI, privilege
 * and message-action objects, and it decides board membership by asking AuctionBoardDb.
 */
package com.alvavel.forum.plugin.auction;

import com.alvavel.forum.plugin.base.IPluginMsgAction;
import com.alvavel.forum.plugin.base.IPluginPrivilege;
import com.alvavel.forum.plugin.base.IPluginUI;
import com.alvavel.forum.plugin.base.IPluginUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

public class AuctionUnit implements IPluginUnit {
  /**
   * Identifier of this plugin, "auction".
   */
  public final static String code = "auction";
  
  public AuctionUnit() {}
  /**
   * Only the request is used; response and out are ignored.
   */
  public IPluginUI getUI(HttpServletRequest request, HttpServletResponse response, JspWriter out) {
    return new AuctionUI(request);
  }

  public IPluginPrivilege getPrivilege() {
    return new AuctionPrivilege();
  }
  /**
   * Returns false for every message id.
   */
  public boolean isPluginMsg(long msgId) {
    return false;
  }

  public IPluginMsgAction getMsgAction() {
    return new AuctionMsgAction();
  }
  
  /**
   * 是否属于本模块中的版块？
   * 
   * @param boardCode String
   * @return boolean
   */ 
  public boolean isPluginBoard(String boardCode) {
  	AuctionBoardDb sb = new AuctionBoardDb();
  	return sb.isPluginBoard(boardCode);
  }  
}
