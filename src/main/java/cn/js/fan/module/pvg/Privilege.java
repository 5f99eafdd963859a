/*
 * Checks a privilege for the user named in the forum's session, by looking for a matching
 * user_priv row.
 */
package cn.js.fan.module.pvg;

import cn.js.fan.db.Conn;
import cn.js.fan.web.Global;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Privileges granted to users, one row of user_priv each.
 */
public class Privilege {
	Logger logger = Logger.getLogger(Privilege.class.getName());

	/**
	 * True when the signed-in user has been granted priv.
	 */
	public boolean isUserPrivValid(HttpServletRequest request, String priv) {
		String user = com.alvavel.forum.Privilege.getUser(request);
		// With no signed-in user the answer is false, and no connection is opened.
		if (user == null)
			return false;
		Conn conn = new Conn(Global.defaultDB);
		try {
			PreparedStatement ps = conn.prepareStatement("select priv from user_priv where userName=? and priv=?");
			ps.setString(1, user);
			ps.setString(2, priv);
			// Any matching row is enough; the result is taken before the finally block closes the
			// connection.
			return conn.executePreQuery().next();
		} catch (SQLException e) {
			logger.error("isUserPrivValid:" + e.getMessage());
			return false;
		} finally {
			conn.close();
		}
	}
}
