/*
 * Places guestbook messages in the GUESTBOOK_ group of the shared cache and their counts in
 * GUESTBOOK_COUNT_.
 */
package cn.js.fan.module.guestbook;

import cn.js.fan.base.ObjectCache;

public class MessageCache extends ObjectCache {
	public MessageCache(MessageDb messageDb) {
		super(messageDb);
	}

	public void setGroup() {
		group = "GUESTBOOK_";
	}

	public void setGroupCount() {
		COUNT_GROUP_NAME = "GUESTBOOK_COUNT_";
	}
}
