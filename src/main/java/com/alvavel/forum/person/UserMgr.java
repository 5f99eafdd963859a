/*
 * Looks up a user by name through a new UserDb on every call.
 */
package com.alvavel.forum.person;

public class UserMgr {
	public UserMgr() {
	}

	public UserDb getUser(String name) {
		UserDb user = new UserDb();
		return user.getUser(name);
	}
}
