/*
 * Places forum messages in the FORUM_MSG_ group of the shared cache and their counts in
 * FORUM_MSG_COUNT_.
 */
package com.alvavel.forum;

import cn.js.fan.base.ObjectCache;

public class MsgCache extends ObjectCache {
	public MsgCache(MsgDb msgDb) {
		super(msgDb);
	}

	public void setGroup() {
		group = "FORUM_MSG_";
	}

	public void setGroupCount() {
		COUNT_GROUP_NAME = "FORUM_MSG_COUNT_";
	}
}
