/*
 * Places forum users in the FORUM_USER_ group of the shared cache and their counts in
 * FORUM_USER_COUNT_.
 */
package com.alvavel.forum.person;

import cn.js.fan.base.ObjectCache;

public class UserCache extends ObjectCache {
	public UserCache(UserDb userDb) {
		super(userDb);
	}

	public void setGroup() {
		group = "FORUM_USER_";
	}

	public void setGroupCount() {
		COUNT_GROUP_NAME = "FORUM_USER_COUNT_";
	}
}
