/*
 * Static helpers that read, write, compare and subtract dates, with millisecond text as the stored
 * form.
 */
package cn.js.fan.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates are stored as the text of their milliseconds.
 */
public class DateUtil {
	/**
	 * A millisecond string, or a date written yyyy-MM-dd HH:mm:ss or yyyy-MM-dd; else null.
	 */
	public static Date parse(String str) {
		if (str == null)
			return null;
		str = str.trim();
		// A numeric string is read as milliseconds since the epoch, so "0" is the epoch itself.
		if (StrUtil.isNumeric(str))
			return new Date(Long.parseLong(str));
		// The longer pattern goes first: SimpleDateFormat.parse ignores trailing text, so the
		// date-only pattern would accept a full date-time and drop its time.
		String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
		for (int i = 0; i < patterns.length; i++) {
			try {
				// A new formatter is made on each call, since SimpleDateFormat is not thread-safe.
				return new SimpleDateFormat(patterns[i]).parse(str);
			} catch (ParseException e) {
			}
		}
		return null;
	}

	public static String toLongString(Date d) {
		return d == null ? "" : "" + d.getTime();
	}

	public static String format(Date d, String pattern) {
		return d == null ? "" : new SimpleDateFormat(pattern).format(d);
	}

	/**
	 * 1 when d1 is later than d2, 0 when they are the same, -1 when d1 is earlier.
	 */
	public static int compare(Date d1, Date d2) {
		long diff = d1.getTime() - d2.getTime();
		return diff > 0 ? 1 : (diff == 0 ? 0 : -1);
	}

	/**
	 * The time from now to end as days, hours, minutes and seconds.
	 */
	public static int[] dateDiffDHMS(Date end, Date now) {
		// Whole seconds, truncated. 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second, and
		// an end before now gives negative parts.
		long s = (end.getTime() - now.getTime()) / 1000;
		return new int[] {(int) (s / 86400), (int) (s % 86400 / 3600), (int) (s % 3600 / 60), (int) (s % 60)};
	}
}
