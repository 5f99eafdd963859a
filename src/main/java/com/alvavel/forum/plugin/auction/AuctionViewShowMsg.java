/*
 * Builds the HTML fragments that an auction plugin adds to a forum message view, picked by the
 * number passed to render. The constructor stores the request, board code and message, and marks
 * the message as a topic root when its reply id is -1. render sends position 0 to the owner and
 * shop note, 1 to the auction or sale panel (root messages only), 5 to the quick-reply note and 6
 * to the empty form element. Each piece loads its auction, worth, order and bid records by the
 * message's root id or id, and takes localized labels from AuctionSkin through the stored request.
 * Names and shop names from records go through escapeHtml before they are embedded.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.util.ErrMsgException;
import cn.js.fan.util.ResKeyException;
import cn.js.fan.util.StrUtil;
import cn.js.fan.web.SkinUtil;

import com.alvavel.forum.MsgDb;
import com.alvavel.forum.Privilege;
import com.alvavel.forum.person.UserDb;
import com.alvavel.forum.person.UserMgr;
import com.alvavel.forum.plugin.ScoreMgr;
import com.alvavel.forum.plugin.ScoreUnit;
import com.alvavel.forum.plugin.base.IPluginViewShowMsg;

import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class AuctionViewShowMsg implements IPluginViewShowMsg {

    /**
     * Kept so that later calls such as LoadString, getNote and render can read the locale and the
     * current user without the request being passed again.
     */
    HttpServletRequest request;
    /**
     * Set only in the constructor, so it describes the message given there even after setMsgDb
     * replaces msgDb.
     */
    boolean isRoot = false;
    Logger logger = Logger.getLogger(AuctionViewShowMsg.class.getName());

    private String boardCode;
    private MsgDb msgDb;

    public AuctionViewShowMsg(HttpServletRequest request, String boardCode,
                              MsgDb msgDb) {
        this.request = request;
        this.msgDb = msgDb;
        this.boardCode = boardCode;
        // A reply id of -1 marks the first post of a topic, and only that post gets the auction or
        // sale panel in render position 1.
        if (msgDb.getReplyid()==-1)
            isRoot = true;
    }

    /**
     * The auction plugin adds no SQL when a topic is shown; the empty string is returned whatever
     * the arguments are.
     */
    public String getShowtopicSql(HttpServletRequest request, MsgDb rootMsgDb, String userId) {
        return "";
    }

    public String getQuickReplyFormElement() {
         return "";
    }

    public String getQucikReplyNote() {
        String result = "";
        String username = Privilege.getUser(request);
        // The owner note appears only when the logged-in user name matches the message author's
        // name exactly; everyone else gets the empty string.
        if (username.equals(msgDb.getName()))
            result = AuctionSkin.LoadString(request, "LABEL_NOTE_OWNER");    
        return result;
   }

   public String getNote() {
        UserMgr um = new UserMgr();
        // The profile link uses the message author's name, URL-encoded for the query string, and
        // the escaped nick as its text. The credit and shop below come from the auction's own user
        // name instead.
        String result = AuctionSkin.LoadString(request,"LABEL_MSG_OWNER") + "<a href='../userinfo.jsp?username=" + StrUtil.UrlEncode(msgDb.getName()) + "'>" + escapeHtml(um.getUser(msgDb.getName()).getNick()) + "</a>";
        String text =  AuctionSkin.LoadString(request, "LABEL_MSG_NOTE");
        AuctionDb ad = new AuctionDb();
        // The auction is looked up by the root id, so replies show the same owner line as their
        // topic. If no auction is loaded, only the error text is returned and the owner link is
        // dropped.
        ad = ad.getAuctionDb(msgDb.getRootid());
        if (!ad.isLoaded()) {
            return AuctionSkin.LoadString(request, "err_fail_add_auction");
        }
        UserDb user = new UserDb();
        user = user.getUser(ad.getUserName());
        AuctionShopDb as = new AuctionShopDb();
        as = as.getAuctionShopDb(user.getName());
        // replaceFirst reads '$' and '\' in the replacement as group syntax. The state description
        // and the credit number go in unquoted; a credit of 15 becomes "15".
        text = text.replaceFirst("\\$state", ad.getStateDesc(request));
        text = text.replaceFirst("\\$credit", user.getCredit()+"");
        result += "&nbsp;" + text;
        // The shop link is added only when the auction's user has a shop record.
        if (as.isLoaded()) {
            text = AuctionSkin.LoadString(request, "LABEL_ENTER_USER_SHOP");
            // The escaped names are wrapped in quoteReplacement so that a '$' or '\' in a name is
            // copied literally instead of being read as a group reference.
            text = text.replaceFirst("\\$user", Matcher.quoteReplacement(escapeHtml(user.getName())));
            text = text.replaceFirst("\\$shopName", Matcher.quoteReplacement(escapeHtml(as.getShopName())));
            text = text.replaceFirst("\\$shopId", as.getId()+"");
            result += text;
        }
        return result;
    }

    /**
     * Positions other than 0, 1, 5 and 6 fall through to the default case and return "". Position
     * 1 returns "" for a reply message.
     */
    public String render(int position) {
        String result = "";
        switch(position) {
            case 0:
                result = getNote();
                break;
            case 1:
                AuctionBoardDb ab = new AuctionBoardDb();
                ab = ab.getAuctionBoardDb(boardCode);
                // The board's skin code picks the image directory used by the bid and buy buttons.
                String skinCode = ab.getSkinCode();
                String skinPath = AuctionSkin.getSkinPath(skinCode);
                if (isRoot) {
                    AuctionDb ad = new AuctionDb();
                    // For a root message the auction is keyed by the message id, which is the root
                    // id in this case.
                    ad = ad.getAuctionDb(msgDb.getId());
                    if (!ad.isLoaded())
                        return AuctionSkin.LoadString(request, "err_fail_add_auction");
                    result += escapeHtml(ad.getName()) + "<BR>";
                    result += AuctionSkin.LoadString(request,"count") + "：&nbsp;" + ad.getCount() + "<BR>";
                    result += AuctionSkin.LoadString(request,"sell_type") + "：&nbsp;";
                    // An auction is timed, with bids; any other sell type is a fixed-price sale.
                    if (ad.getSellType() == AuctionDb.SELL_TYPE_AUCTION) {
                        result += AuctionSkin.LoadString(request,"sell_type_auction") + "<BR>";
                        AuctionWorthDb aw = new AuctionWorthDb();
                        // The auction form uses only the first worth row of the root. Its money
                        // code selects the score unit whose unit label follows each price.
                        long[] ids = aw.getWorthOfAuction(ad.getMsgRootId());
                        int id = (int)ids[0];
                        aw = aw.getAuctionWorthDb(id);
                        ScoreMgr sm = new ScoreMgr();
                        ScoreUnit su = sm.getScoreUnit(aw.getMoneyCode());
                        String curPriceStr = LoadString("bid_cur_price");
                        double curPrice = ad.getCurBidPrice();
                        // A current bid price of 0 means no bid has been made, so the floor price
                        // is shown instead; with a floor of 100 and no bids, 100 is shown.
                        if (curPrice==0)
                            curPrice = aw.getPrice();
                        curPriceStr = curPriceStr.replaceFirst("\\$curPrice", cn.js.fan.util.StrUtil.FormatPrice(curPrice));
                        result += curPriceStr + su.getDanWei();
                        AuctionConfig ac = new AuctionConfig();
                        String bidFormAction = ac.getProperty("bidFormAction");
                        result += "<table class=watermark width=300><form id=auctionform1 name=auctionform1 action='" + bidFormAction + "' method=post>";
                        Date endDate = ad.getEndDate();
                        Date curDate = new java.util.Date();
                        curDate.setTime(System.currentTimeMillis());
                        result += "<tr><td class=pd5>" + AuctionSkin.LoadString(request,"floor") + "：" + cn.js.fan.util.StrUtil.FormatPrice(aw.getPrice()) + "&nbsp;" + su.getDanWei() + "</td><td>" + LoadString("bid_begin_date") + cn.js.fan.util.DateUtil.format(ad.getBeginDate(), "yy-MM-dd") + "</td></tr>";
                        result += "<tr><td class=pd5>" + AuctionSkin.LoadString(request,"dlt") + "：" +  cn.js.fan.util.StrUtil.FormatPrice(aw.getDlt()) + "&nbsp;" + su.getDanWei() + "</td><td>" + LoadString("bid_end_date") + cn.js.fan.util.DateUtil.format(ad.getEndDate(), "yy-MM-dd") + "</td></tr>";
                        // The total is the floor price times the count (50 × 3 = 150), not the
                        // current bid times the count.
                        result += "<tr><td class=pd5>" + AuctionSkin.LoadString(request,"referPrice") + "：" +  cn.js.fan.util.StrUtil.FormatPrice(aw.getReferPrice()) + "&nbsp;" + su.getDanWei() + "</td><td>" + LoadString("bid_total_price") + cn.js.fan.util.StrUtil.FormatPrice(aw.getPrice()*ad.getCount()) + "</td></tr>";
                        // The bid row is offered only while DateUtil.compare(now, end) does not
                        // return 1 and no order exists yet. Otherwise the ended state is shown.
                        if (cn.js.fan.util.DateUtil.compare(curDate, endDate)!=1 && ad.getOrderId()==AuctionDb.NONE_ORDER) {
                            result += "<tr><td colspan=2 class=pd5>" + LoadString("bid_expire") + "</td></tr>";
                            // The suggested bid is the current price plus the increment; 120 + 10
                            // gives 130. The hidden msgRootId tells the configured form action
                            // which auction the bid is for.
                            result += "<tr><td colspan=2 class=pd5><input type=hidden name='msgRootId' value='" + ad.getMsgRootId() + "'><input name=bitPrice value='" + cn.js.fan.util.StrUtil.FormatPrice(curPrice + aw.getDlt()) + "' size=3>&nbsp;&nbsp;<img src='plugin/auction/"+skinPath+"/images/" + SkinUtil.getLocale(request).toString() + "/bit.jpg' align=absmiddle onclick='auctionform1.submit()' style='cursor:hand'></td></tr>";
                        }
                        else {
                            result += "<tr><td colspan=2 class=pd5>" + LoadString("bid_state_end");
                            if (ad.getOrderId()==AuctionDb.NONE_ORDER) {
                                // 出空缺订单
                                AuctionOrderDb ao = new AuctionOrderDb();        
                                try {
                                    // Rendering an ended auction that has no order tries to create
                                    // one here, so viewing the page has this side effect. On
                                    // success the new order's link is shown, and any error message
                                    // is written into the cell.
                                    if (ao.makeOrderForAuction(ad)) {
                                        String orderstr = LoadString("bid_order_link");
                                        orderstr = orderstr.replaceAll("\\$orderId", ao.getId()+"");
                                        result += orderstr;
                                    }
                                }
                                catch (ErrMsgException e) {
                                    result += e.getMessage();
                                } catch (ResKeyException e) {
                                    result += e.getMessage(request);
                                }
                            }
                            else {
                                // 已有订单
                                Privilege privilege = new Privilege();
                                String user = privilege.getUser(request);
                                AuctionOrderDb ao = new AuctionOrderDb();
                                ao = ao.getAuctionOrderDb(ad.getOrderId());
                                // A link to an existing order is shown only to its seller, its
                                // buyer or a master login.
                                if (user.equals(ao.getSeller()) || user.equals(ao.getBuyer()) || privilege.isMasterLogin(request)) {
                                    String orderstr = LoadString("bid_order_link");
                                    orderstr = orderstr.replaceAll("\\$orderId", ad.getOrderId()+"");
                                    result += orderstr;
                                }
                            }
                            result += "</td></tr>";
                        }
                        result += "</form></table>";
                        // 计算时间差倒数
                        String spareTime = "";
                        // The four-element difference between the end and now is joined with '|'
                        // (for example "2|5|30|10") and passed to showSpareTime from script.js.
                        int[] diff = cn.js.fan.util.DateUtil.dateDiffDHMS(endDate, curDate);
                        spareTime = diff[0] + "|" + diff[1] + "|" + diff[2] + "|" + diff[3];                        
                        result += "<script src='plugin/auction/script.js'></script>\n";
                        result += "<script>\n";
                        result += "showSpareTime('" + spareTime + "');\n";
                        result += "</script>\n";
                        // 出竞拍进程
                        AuctionBidDb abd = new AuctionBidDb();
                        // Every bid for the root is listed, one row each, with the escaped bidder
                        // name, the formatted price and a timestamp with seconds.
                        Vector v = abd.list(ad.getMsgRootId());
                        java.util.Iterator it = v.iterator();
                        result += "<BR><table class=watermark width=300><tr><td height=20 align=center colspan=3>" + AuctionSkin.LoadString(request,"bid_process") + "</td></tr>";
                        result += "<tr><td align=center height=20>" + LoadString("bid_user") + "</td><td align=center>" + LoadString("bid_price") + "</td><td align=center>" + LoadString("bid_date") +  "</td></tr>";
                        while(it.hasNext()) {
                            abd = (AuctionBidDb)it.next();
                            result += "<tr><td align=center height=20>" + escapeHtml(abd.getName()) + "</td><td align=center>" +  cn.js.fan.util.StrUtil.FormatPrice(abd.getPrice()) + "</td><td align=center>" + cn.js.fan.util.DateUtil.format(abd.getBidDate(), "yy-MM-dd HH:mm:ss") + "</td></tr>";
                        }
                        result += "</table>";
                    }
                    else {
                        // Sold out: only the label is shown, with no price table or buy form.
                        if (ad.getState()==AuctionDb.STATE_SELLOUT)
                            result += AuctionSkin.LoadString(request,"sell_type_sell") + "&nbsp;&nbsp;" + AuctionSkin.LoadString(request,"STATE_SELLOUT") + "<BR>";
                        else {
                            result += AuctionSkin.LoadString(request,"sell_type_sell");
                            // A display-only item gets an extra label here, and its buy buttons
                            // are left out below.
                            if (ad.isShow())
                                result += "&nbsp;&nbsp;" + AuctionSkin.LoadString(request,"LABEL_ONLY_FOR_SHOW");
                            result += "<BR>";
                            result += "<table class=watermark width=280>";
                            AuctionWorthDb aw = new AuctionWorthDb();
                            long[] ids = aw.getWorthOfAuction(ad.getMsgRootId());
                            // A null id array, which the worth cache returns after an SQL error,
                            // leaves the table with no price rows.
                            if (ids!=null) {
                                int len = ids.length;
                                ScoreMgr sm = new ScoreMgr();
                                for (int i=0; i<len; i++) {
                                    aw = aw.getAuctionWorthDb((int)ids[i]);
                                    ScoreUnit su = sm.getScoreUnit(aw.getMoneyCode());
                                    // Each worth row gets its own form, named form<i>, so that its
                                    // buy button submits only that row's worth id and count. The
                                    // count defaults to 1.
                                    result += "<tr><td height=20 class=pd5>" + su.getName() + "</td><td>" +  cn.js.fan.util.StrUtil.FormatPrice(aw.getPrice()) + "</td><td>" + su.getDanWei() + "</td><form id='form" + i + "' name='form" + i + "' action='plugin/auction/buy.jsp' method=post><td>&nbsp;<input type=hidden name=worthId value='" + aw.getId() + "'>" + LoadString("count") + "&nbsp;<input name=count value='1' size=1>";
                                    if (!ad.isShow())
                                        result += "&nbsp;<img src='plugin/auction/" + skinPath + "/images/" + SkinUtil.getLocale(request).toString() + "/buy.gif' align=absmiddle onclick='if (confirm(\"" + LoadString("buy_confirm") + "\")) form" + i + ".submit()' style='cursor:hand'>";
                                    result += "</td></form></tr>";
                                }
                            }
                            result += "<tr><td class=pd5 colspan=3></td></tr>"; 
                            result += "</table>";
                        }
                    }
                }
                break;
            case 5:
                result = getQucikReplyNote();
                break;
            case 6:
                result = getQuickReplyFormElement();
                break;
            default:
        }
        return result;
    }

    public void setBoardCode(String boardCode) {
        this.boardCode = boardCode;
    }

    public void setMsgDb(MsgDb msgDb) {
        this.msgDb = msgDb;
    }

    public String getBoardCode() {
        return boardCode;
    }

    public MsgDb getMsgDb() {
        return msgDb;
    }

    public boolean IsPluginBoard() {
         AuctionBoardDb ab = new AuctionBoardDb();
         // Whether the board uses this plugin is decided by AuctionBoardDb from the stored board
         // code.
         return ab.isPluginBoard(boardCode);
    }

    public String LoadString(String key) {
        // Shorthand for AuctionSkin.LoadString using the request stored by the constructor.
        return AuctionSkin.LoadString(request, key);
    }

    /**
     * Replaces &, <, >, " and ' with entities and passes every other character through unchanged,
     * so "a<b" becomes "a&lt;b". The quote characters matter because values are placed in quoted
     * attributes. A null input returns null.
     */
    private static String escapeHtml(String s) {
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
