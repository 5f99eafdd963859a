/*
 * Builds the HTML for editing an auction-plugin post and returns it through render. The
 * constructor stores the request, board code and message id, then calls init. init fills two
 * strings. formNote is a label plus a script include. formElement is the skin template for the
 * post's sell type, with its placeholders filled from the auction, its price rows, the board skin,
 * config and score units, followed by a directory picker. Only root posts get formElement content,
 * and the setters only assign fields without rebuilding either string.
 */
package com.alvavel.forum.plugin.auction;

import cn.js.fan.util.DateUtil;
import cn.js.fan.util.StrUtil;

import com.alvavel.forum.MsgDb;
import com.alvavel.forum.Privilege;
import com.alvavel.forum.plugin.ScoreMgr;
import com.alvavel.forum.plugin.ScoreUnit;
import com.alvavel.forum.plugin.base.IPluginViewEditMsg;

import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class AuctionViewEditMsg implements IPluginViewEditMsg {
  Logger logger = Logger.getLogger(AuctionViewEditMsg.class.getName());

  /**
   * init uses this request for skin strings and the current user, so it must be set before init
   * runs.
   */
  HttpServletRequest request;
  public AuctionViewEditMsg(HttpServletRequest request,
                          String boardCode,
                          long msgId) {
      this.request = request;
      this.boardCode = boardCode;
      this.msgId = msgId;
      // init reads request, boardCode and msgId, so it runs last, after all three are assigned.
      init();
  }

  public void init() {
    formElement = "";
    formNote = AuctionSkin.LoadString(request, "LABEL_EDIT_MSG");
    formNote += "<script src='plugin/auction/script.js'></script>\n";
    MsgDb md = new MsgDb();
    md = md.getMsgDb(msgId);
    // A reply id of -1 marks the thread's root post, and only that post carries auction data, so
    // replies get no form fields. The directory picker below also sits inside this branch.
    if (md.getReplyid()==-1) {
      AuctionDb ad = new AuctionDb();
      ad = ad.getAuctionDb(msgId);
      if (ad.getSellType()==AuctionDb.SELL_TYPE_AUCTION) {
        formElement += AuctionSkin.LoadString(request, "FORM_EDIT_AUCTION");
        // The name is HTML-escaped and then quoted, because replaceFirst treats $ and backslash in
        // the replacement as group references; a name like "A$1" would otherwise throw or be
        // mangled. The pattern escapes the placeholder's dollar sign because $ is a regex anchor.
        formElement = formElement.replaceFirst("\\$commodityName", Matcher.quoteReplacement(escapeHtml(ad.getName())));
        formElement = formElement.replaceFirst("\\$count", ad.getCount() + "");
        AuctionWorthDb aw = new AuctionWorthDb();
        // Only the first worth row of the root message supplies the price, increment, reference
        // price and money code shown below.
        long[] ids = aw.getWorthOfAuction(ad.getMsgRootId());
        aw = aw.getAuctionWorthDb((int)ids[0]);
        formElement = formElement.replaceFirst("\\$price", StrUtil.FormatPrice(aw.getPrice()));
        formElement = formElement.replaceFirst("\\$dlt", StrUtil.FormatPrice(aw.getDlt()));
        formElement = formElement.replaceFirst("\\$referPrice", StrUtil.FormatPrice(aw.getReferPrice()));
        formElement = formElement.replaceFirst("\\$beginDate", DateUtil.format(ad.getBeginDate(), "yyyy-MM-dd"));
        formElement = formElement.replaceFirst("\\$endDate", DateUtil.format(ad.getEndDate(), "yyyy-MM-dd"));

        AuctionBoardDb ab = new AuctionBoardDb();
        ab = ab.getAuctionBoardDb(boardCode);
        String skinCode = ab.getSkinCode();
        String skinPath = AuctionSkin.getSkinPath(skinCode);
        String path = "plugin/auction/" + skinPath;
        // Unlike the single-use placeholders, replaceAll fills every skin path reference in the
        // template, each becoming "plugin/auction/" plus the board's skin folder.
        formElement = formElement.replaceAll("\\$skinpath", path);
        AuctionConfig ac = new AuctionConfig();
        int expireDayMax = ac.getIntProperty("expireDayMax");
        formElement = formElement.replaceFirst("\\$expireDayMax", "" + expireDayMax);

        ScoreMgr sm = new ScoreMgr();
        Vector v = sm.getAllScore();
        Iterator ir = v.iterator();
        // Builds a select of exchangeable score units only, marking as selected the unit whose
        // code equals the auction's money code.
        String strOption = "<select name=moneyCode>";
        while (ir.hasNext()) {
          ScoreUnit su = (ScoreUnit)ir.next();
          if (su.isExchange()) {
            String checked = "";
            if (su.getCode().equals(aw.getMoneyCode()))
              checked = "selected";
            strOption += "<option value='" + su.getCode() + "' " + checked + ">" + su.getName() + "</option>";
          }
        }
        strOption += "</select>";
        formElement = formElement.replaceFirst("\\$selectMoneyCode", strOption);
      }
      if (ad.getSellType()==AuctionDb.SELL_TYPE_SELL) {
        formElement += AuctionSkin.LoadString(request, "FORM_EDIT_SELL");
        formElement = formElement.replaceFirst("\\$commodityName", Matcher.quoteReplacement(escapeHtml(ad.getName())));
        formElement = formElement.replaceFirst("\\$count", ad.getCount() + "");
        String checked = "";
        if (ad.isShow())
          checked = "checked";
        formElement = formElement.replaceFirst("\\$checked", checked);

        // 得到现金类型
        ScoreMgr sm = new ScoreMgr();
        Vector v = sm.getAllScore();
        Iterator ir = v.iterator();
        String str = "";
        AuctionWorthDb aw = new AuctionWorthDb();
        // Holds all worth rows for this message, one per money type with a price; each
        // exchangeable score unit is matched against them below.
        Vector awv = aw.list(msgId);
        int size = awv.size() ;
        while (ir.hasNext()) {
          ScoreUnit su = (ScoreUnit)ir.next();
          if (su.isExchange()) {
            boolean isFounded = false;
            // The linear scan stops at the first row whose money code matches. A matched unit gets
            // a checked box with its stored price prefilled in the price_<code> input, and an
            // unmatched one gets an unchecked box and an empty price.
            for (int i=0; i<size; i++) {
              aw = (AuctionWorthDb)awv.get(i);
              if (aw.getMoneyCode().equals(su.getCode())) {
                str += "<input name=moneyType type=checkbox checked value='" + su.getCode() + "'>" + AuctionSkin.LoadString(request, "use") + su.getName() + "&nbsp";
                str += AuctionSkin.LoadString(request, "price") + "&nbsp;<input name='price_" + su.getCode() + "' size=2 value='" + aw.getPrice() + "'>&nbsp;";
                isFounded = true;
                break;
              }
            }
            if (!isFounded) {
              str += "<input name=moneyType type=checkbox value='" + su.getCode() + "'>" + AuctionSkin.LoadString(request, "use") + su.getName() + "&nbsp";
              str += AuctionSkin.LoadString(request, "price") + "&nbsp;<input name='price_" + su.getCode() + "' size=2>&nbsp;";
            }
          }
        }
        formElement += str;

      }

    // 如果是在商城中，则选择商城目录
    Privilege pvg = new Privilege();
    String userName = pvg.getUser(request) ;
    AuctionShopDb as = new AuctionShopDb();
    as = as.getAuctionShopDb(userName);
    if (as.isLoaded()) {
        String options = AuctionSkin.LoadString(request, "FORM_MYSHOP_DIR");
        AuctionShopDirDb asd = new AuctionShopDirDb();
        options = options.replaceFirst("\\$options", Matcher.quoteReplacement(asd.toOptions(userName)));
        formElement += options;
        formElement += "<script>\n";
        formElement += "setShopDir('" + ad.getShopDir() + "')\n";
        formElement += "</script>\n";
    }
    else {
        String options = AuctionSkin.LoadString(request, "FORM_ALL_DIR");
        Directory dir = new Directory();
        Leaf lf = dir.getLeaf("root");
        DirectoryView dv = new DirectoryView(lf);
        StringBuffer sb = new StringBuffer();
        try{
            // A failure while listing directories is only logged; the placeholder is then filled
            // with whatever was already written to sb, possibly nothing.
            dv.ShowDirectoryAsOptionsToString(sb, lf, lf.getLayer());
        }
        catch(Exception e){
            logger.error("init:" + e.getMessage());
        }
        options = options.replaceFirst("\\$options", Matcher.quoteReplacement(sb.toString()));
        formElement += options;
        formElement += "<script>\n";
        formElement += "setCatalogCode('" + ad.getCatalogCode() + "')\n";
        formElement += "</script>\n";
    }

    }
  }

    // whether the board uses the auction plugin
    public boolean IsPluginBoard() {
        AuctionBoardDb sb = new AuctionBoardDb();
        return sb.isPluginBoard(boardCode);
    }

    // render this plugin's form, which may in the titile and the buttom
    public String render(int position) {
        String str = "";
        switch (position) {
        case 0:
            str = getFormNote();
            break;
        case 1:
            str = getFormElement();
            break;
        }
        return str;
    }

    /**
     * Only assigns the id; formNote and formElement built by init are not refreshed.
     */
    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setBoardCode(String boardCode) {
        this.boardCode = boardCode;
    }

    public void setFormElement(String formElement) {
        this.formElement = formElement;
    }

    public void setFormNote(String formNote) {
        this.formNote = formNote;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getBoardCode() {
        return boardCode;
    }

    public String getFormElement() {
        return formElement;
    }

    public String getFormNote() {
        return formNote;
    }

    /**
     * Replaces the five HTML-special characters with entities, so "a<b & 'c'" becomes "a&lt;b
     * &amp; &#39;c&#39;"; null comes back as null.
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

    private long msgId;
    private String boardCode;
    private String formElement;
    private String formNote;
}
