/*
 * Renders the header block an auction board shows above its thread list. At position 0, render
 * joins the board's rule text (UBB-formatted), the help link and an empty board note. It then adds
 * a link to the viewer's own shop and its management, or a shop-application prompt, plus an order
 * link for logged-in users and a table of recommended shops six to a row. Other positions produce
 * nothing, and each call queries the board and shop records afresh.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.util.StrUtil;
import cn.js.fan.web.Global;

import com.alvavel.forum.Privilege;
import com.alvavel.forum.plugin.base.IPluginViewListThread;

import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class AuctionViewListThread implements IPluginViewListThread {
    HttpServletRequest request;
    public AuctionViewListThread(HttpServletRequest request, String boardCode) {
        this.request = request;
        this.boardCode = boardCode;
    }

    // whether the board uses the auction plugin
    public boolean IsPluginBoard() {
        AuctionBoardDb sb = new AuctionBoardDb();
        return sb.isPluginBoard(boardCode);
    }

    // render this plugin in the position, which may in the title and the buttom
    public String render(int position) {
        String str = "";
        switch (position) {
        case 0:
            // 在抬头的最后加注意事项
            str += StrUtil.ubb(request, getBoardRule(), true) + getHelpLink() + getBoardNote();
            // 请求申请商铺或进入商铺管理
            AuctionShopDb as = new AuctionShopDb();
            Privilege pvg = new Privilege();
            as = as.getAuctionShopDb(pvg.getUser(request));
            // A loaded record means the current user owns a shop. The user name is URL-encoded
            // into the enter-shop and manage links, with the escaped shop name shown between them.
            if (as.isLoaded()) {
                String str1 = AuctionSkin.LoadString(request, "shop_entermine");
                str1 = str1.replaceFirst("\\#userName", StrUtil.UrlEncode(pvg.getUser(request)));
                str += str1;
                str += "(&nbsp;" + escapeHtml(as.getShopName()) + "&nbsp;)";
                str1 = AuctionSkin.LoadString(request, "link_manager");
                str1 = str1.replaceFirst("\\#userName", StrUtil.UrlEncode(pvg.getUser(request)));
                str += str1;
            }
            else
                str += AuctionSkin.LoadString(request, "shop_apply");
            
            String stro = "";
            if (pvg.isUserLogin(request)) {
                stro = AuctionSkin.LoadString(request, "show_myorder");
                // replaceAll fills every user-name slot in the order link; visitors who are not
                // logged in get no link at all.
                stro = stro.replaceAll("\\#userName", StrUtil.UrlEncode(pvg.getUser(request)));
            }
            str += stro;
            
            // 列出推荐的商铺
            String sql = "select userName" +
                         " from " + as.getTableName() +
                         " where IS_RECOMMANDED=1" +
                         " order by openDate desc";
            str += AuctionSkin.LoadString(request, "LABEL_ALLSHOP");
            // Rows come from the recommended-flag query, newest opened first.
            Vector v = as.list(sql);
            Iterator ir = v.iterator();
            str += "<table width=100% align=center>";
            // k counts cells in the current row: a row opens at k 0 and closes at 6. With 8 shops
            // the first row closes after six cells, k ends at 2, and the final check closes the
            // second row.
            int k = 0;
            while (ir.hasNext()) {
                as = (AuctionShopDb)ir.next();
                if (k==0)
                    str += "<tr>";
                String logo = StrUtil.getNullStr(as.getLogo());
                // Shops with a logo get an image cell whose source is the site root path plus the
                // escaped logo path; the others show their escaped shop name as text.
                if (!logo.equals(""))
                    str += "<td height=54 width=17%><a title='" + escapeHtml(as.getUserName()) + "' href='plugin/auction/shop.jsp?userName=" + StrUtil.UrlEncode(as.getUserName()) + "' title='"
                        + escapeHtml(as.getShopName()) +
                        "'><img border=0 width=98 height=52 src='" + Global.getRootPath() + "/" + escapeHtml(as.getLogo()) + "'></a></td>";
                else
                    str += "<td height=54 width=17%><a title='" + escapeHtml(as.getUserName()) + "' href='plugin/auction/shop.jsp?userName=" + StrUtil.UrlEncode(as.getUserName()) + "' title='"
                        + escapeHtml(as.getShopName()) + "'>" + escapeHtml(as.getShopName()) + "</a></td>";
                k ++;
                if (k==6) {
                    str += "</tr>";
                    k = 0;
                }
            }
            // close the last row only if one is still open
            if (k!=0)
                str += "</tr>";
            str += "</table>";
            break;
        }
        return str;
    }

    public String getHelpLink() {
        return AuctionSkin.LoadString(request, "helpLink");
    }

    public void setBoardCode(String boardCode) {
        this.boardCode = boardCode;
    }

    public String getBoardCode() {
        return boardCode;
    }

    public String getBoardRule() {
        AuctionBoardDb sb = new AuctionBoardDb();
        // Looks up the board by code and casts the generic record back to AuctionBoardDb to read
        // its rule text.
        sb = (AuctionBoardDb)sb.getObjectDb(boardCode);
        return sb.getAuctionRule();
    }

    /**
     * Always returns an empty string, so it adds nothing to the header.
     */
    public String getBoardNote() {
        return "";
    }

    /**
     * Same entity escaping as the edit view: & < > " ' become entities and null stays null.
     */
    private static String escapeHtml(String s) {
        if (s == null)
            return s;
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

    private String boardCode;
}
