/*
 * Reads the signed-in forum user and the master flag from the HTTP session, and never creates a
 * session to do so.
 */
package com.alvavel.forum;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Who is signed in to the forum. The forum's sign-in page puts the user's name, and "true" for
 * the forum's master, into the session under these names.
 */
public class Privilege {
	public static final String SESSION_USER = "forum.user";
	public static final String SESSION_MASTER = "forum.master";

	public static String getUser(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		return session == null ? null : (String) session.getAttribute(SESSION_USER);
	}

	public boolean isUserLogin(HttpServletRequest request) {
		return getUser(request) != null;
	}

	public boolean isMasterLogin(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		// The attribute must be the String "true"; a Boolean or any other value counts as not
		// signed in.
		return session != null && "true".equals(session.getAttribute(SESSION_MASTER));
	}

	/**
	 * The forum's master manages every message; this core knows no other manager.
	 */
	public boolean canManage(HttpServletRequest request, long msgId) {
		// msgId is not consulted: a master may manage any message, and everyone else may manage
		// none.
		return isMasterLogin(request);
	}
}
