/*
 * Static string helpers used by the pages; most of them treat null as the empty string before
 * doing their work.
 */
package cn.js.fan.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import javax.servlet.http.HttpServletRequest;

public class StrUtil {
	public static String getNullString(String str) {
		return str == null ? "" : str;
	}

	public static String getNullStr(String str) {
		return getNullString(str);
	}

	/**
	 * A whole number, with an optional minus sign.
	 */
	public static boolean isNumeric(String str) {
		// "-12" and "7" pass; "+3", "1.5", "" and null fail.
		return str != null && str.matches("-?\\d+");
	}

	public static String trace(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * Strings are read as Unicode already (UTF-8 files and bundles), so the text is kept.
	 */
	public static String GBToUnicode(String str) {
		return getNullString(str);
	}

	public static String UrlEncode(String str) {
		try {
			// UTF-8 form encoding, so a space becomes "+" and null becomes the empty string.
			return URLEncoder.encode(getNullString(str), "utf-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	public static String FormatPrice(double price) {
		// Always two decimals: 2 gives "2.00" and 3.456 gives "3.46".
		return new DecimalFormat("0.00").format(price);
	}

	/**
	 * Turns UBB text into HTML: the text is escaped, line breaks become <br>, and [b], [i], [u],
	 * [color=..], [url] and [url=..] become tags; [img] only when canImg is true.
	 */
	public static String ubb(HttpServletRequest request, String text, boolean canImg) {
		// & is escaped first, so the entities made by the later replacements are not escaped
		// twice. After this step, the UBB rules below are the only source of tags.
		String s = getNullString(text).replaceAll("&", "&amp;").replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&#39;");
		s = s.replaceAll("\r?\n", "<br>");
		// \1 makes the closing tag match the opening letter, so [b]x[/b] gives <b>x</b> while
		// [b]x[/i] is left as text.
		s = s.replaceAll("(?is)\\[(b|i|u)\\](.*?)\\[/\\1\\]", "<$1>$2</$1>");
		s = s.replaceAll("(?is)\\[color=([#\\w]+)\\](.*?)\\[/color\\]", "<font color=$1>$2</font>");
		// Only http and https addresses become links or images; any other [url] text stays as
		// written.
		s = s.replaceAll("(?is)\\[url\\](https?://[^\\[\\s]*)\\[/url\\]", "<a href=\"$1\" target=_blank>$1</a>");
		s = s.replaceAll("(?is)\\[url=(https?://[^\\]\\s]*)\\](.*?)\\[/url\\]", "<a href=\"$1\" target=_blank>$2</a>");
		if (canImg)
			s = s.replaceAll("(?is)\\[img\\](https?://[^\\[\\s]*)\\[/img\\]", "<img src=\"$1\" border=0>");
		return s;
	}
}
