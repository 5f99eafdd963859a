/*
 * Builds the HTML form fragment for posting an auction, once, at construction. It starts from the
 * skin template FORM_ADD and fills its placeholders: $sell and $moneyCode come from the
 * exchangeable score types, $skinpath from the board's skin and $expireDayMax from the plugin
 * config. It then appends a directory picker: the poster's own shop directories if they own a
 * shop, otherwise the whole site directory tree. render hands out the title or the finished form
 * by position.
 */
package com.alvavel.forum.plugin.auction;

import com.alvavel.forum.Privilege;
import com.alvavel.forum.plugin.ScoreMgr;
import com.alvavel.forum.plugin.ScoreUnit;
import com.alvavel.forum.plugin.base.IPluginViewAddMsg;

import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class AuctionViewAddMsg implements IPluginViewAddMsg {
  public final String FORM_ADD = "FORM_ADD";
  Logger logger = Logger.getLogger(AuctionViewAddMsg.class.getName());

  String boardCode;
  public AuctionViewAddMsg(HttpServletRequest request, String boardCode) {
    this.request = request;
    this.boardCode = boardCode;
    init();
  }
  public void init() {
    // The base markup comes from the skin resource key FORM_ADD.
    String formAddContent = AuctionSkin.LoadString(request, FORM_ADD);
    formElement = formAddContent;

    ScoreMgr sm = new ScoreMgr();
    Vector v = sm.getAllScore();
    Iterator ir = v.iterator();
    String str = "";
    String strOption = "<select name=moneyCode>";
    while (ir.hasNext()) {
      ScoreUnit su = (ScoreUnit) ir.next();
      // Only exchangeable score types add a checkbox, a price_<code> input and a currency option;
      // the one coded "rmb" is preselected.
      if (su.isExchange()) {
        str += "<input name=moneyType type=checkbox value='" +
            su.getCode() + "'>" + AuctionSkin.LoadString(request, "use") +
            su.getName() + "&nbsp";
        str += AuctionSkin.LoadString(request, "price") +
            "&nbsp;<input name='price_" + su.getCode() + "' size=2>&nbsp;";
        String checked = "";
        if (su.getCode().equals("rmb"))
          checked = "selected";
        strOption += "<option value='" + su.getCode() + "' " + checked + ">" +
            su.getName() + "</option>";
      }
    }
    strOption += "</select>";
    // Only the first $sell and $moneyCode are replaced, while every $skinpath below is replaced.
    formElement = formElement.replaceFirst("\\$sell", str);
    formElement = formElement.replaceFirst("\\$moneyCode", strOption);    
    
    AuctionBoardDb ab = new AuctionBoardDb();
    ab = ab.getAuctionBoardDb(boardCode);
    String skinCode = ab.getSkinCode();
    String skinPath = AuctionSkin.getSkinPath(skinCode);
    // 为模板准备当前路径
    String path = "plugin/auction/" + skinPath;
    formElement = formElement.replaceAll("\\$skinpath", path);

    formElement += "<script src='plugin/auction/script.js'></script>";

    AuctionConfig ac = new AuctionConfig();
    int expireDayMax = ac.getIntProperty("expireDayMax");
    formElement = formElement.replaceFirst("\\$expireDayMax",
                                           expireDayMax + "");

    String userName = Privilege.getUser(request);
    // 判断是否为商家
    AuctionShopDb as = new AuctionShopDb();
    as = as.getAuctionShopDb(userName);
    // A loaded AuctionShopDb record marks the poster as a shop owner.
    if (as.isLoaded()) {
      String options = AuctionSkin.LoadString(request, "FORM_MYSHOP_DIR");
      AuctionShopDirDb asd = new AuctionShopDirDb();
      // quoteReplacement keeps any $ or \ in the option text literal. Without it, a directory name
      // like a$1 would be read as a group reference.
      options = options.replaceFirst("\\$options", Matcher.quoteReplacement(asd.toOptions(userName)));
      formElement += options;
    } else {
      String options = AuctionSkin.LoadString(request, "FORM_ALL_DIR");
      Directory dir = new Directory();
      Leaf lf = dir.getLeaf("root");
      DirectoryView dv = new DirectoryView(lf);
      StringBuffer sb = new StringBuffer();
      try {
        // A failure while listing the tree is logged, and whatever was written to sb so far is
        // still inserted.
        dv.ShowDirectoryAsOptionsToString(sb, lf, lf.getLayer());
      } catch (Exception e) {
        logger.error("init:" + e.getMessage());
      }
      options = options.replaceFirst("\\$options", Matcher.quoteReplacement(sb.toString()));
      formElement += options;
    }
  }
  /**
   * Position 0 gives the title, 1 gives the form, and any other value gives an empty string.
   */
  public String render(int position) {
    String str = "";
    switch (position) {
      case 0: // 标题
        str += AuctionSkin.LoadString(request, "addMsgTitle");
        break;
      case 1: // 表单元素
        str = getFormElement();
        break;
    }
    return str;
  }
  HttpServletRequest request;

  public boolean IsPluginBoard() {
    AuctionBoardDb sb = new AuctionBoardDb();
    return sb.isPluginBoard(boardCode);
  }

  /**
   * Filled in by init; setFormElement replaces the whole built form.
   */
  private String formElement;
  public void setFormElement(String formElement) {
    this.formElement = formElement;
  }

  /**
   * 获取表单元素，含<input>之类
   *
   * @return String
   */
  public String getFormElement() {
    return formElement;
  }

}
