/*
 * Builds the HTML fragment for the new-topic form. It takes the FORM_ADD template, puts the
 * configured type options in place of $options, replaces $skinpath with plugin/info/ plus the skin
 * path, and appends the plugin script tag. render returns the title for position 0, the form for
 * position 1, and an empty string for any other position.
 */
package com.alvavel.forum.plugin.info;

import com.alvavel.forum.plugin.base.IPluginViewAddMsg;

import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

public class InfoViewAddMsg implements IPluginViewAddMsg {
	public final String FORM_ADD = "FORM_ADD";

  String boardCode;
	HttpServletRequest request;
	private String formElement;

	public InfoViewAddMsg(HttpServletRequest request, String boardCode) {
		this.request = request;
		this.boardCode = boardCode;
		init();
	}

	public void init() {
		formElement = InfoSkin.LoadString(request, FORM_ADD);
		InfoConfig ic = new InfoConfig();
		String strOptions = ic.getAllTypeOptions();
		// Only the first $options is replaced.
		formElement = formElement.replaceFirst("\\$options", Matcher.quoteReplacement(strOptions));

		InfoBoardDb ab = new InfoBoardDb();
		ab = ab.getInfoBoardDb(boardCode);
		String skinCode = ab.getSkinCode();
		String skinPath = InfoSkin.getSkinPath(skinCode);
		String path = "plugin/info/" + skinPath;
		formElement = formElement.replaceAll("\\$skinpath", path);
		formElement += "<script src='plugin/" + InfoSkin.code + "/script.js'></script>";
	}

	public String render(int position) {
		// For example, render(2) falls to the default branch and returns "".
		String str = "";
		switch (position){
			case 0: // title
				str += InfoSkin.LoadString(request, "addMsgTitle");
				break;
			case 1: // form elements
				str = getFormElement();
				break;
			default:
				break;
		}
		return str;
	}

	public boolean IsPluginBoard() {
		InfoBoardDb sb = new InfoBoardDb();
		return sb.isPluginBoard(boardCode);
	}

	public void setFormElement(String formElement) {
		this.formElement = formElement;
	}

	public String getFormElement() {
		return formElement;
	}
}
