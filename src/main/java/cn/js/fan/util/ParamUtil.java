/*
 * Reads an int request parameter; a missing or non-integer value throws ErrMsgException naming the
 * parameter.
 */
package cn.js.fan.util;

import javax.servlet.http.HttpServletRequest;

public class ParamUtil {
	public static int getInt(HttpServletRequest request, String name) throws ErrMsgException {
		String value = request.getParameter(name);
		if (!StrUtil.isNumeric(value))
			throw new ErrMsgException(name + " is not a number: " + value);
		return Integer.parseInt(value);
	}
}
