/*
 * Lets InfoDb use the object cache, with its counts grouped apart from the objects.
 */
package com.alvavel.forum.plugin.info;

import cn.js.fan.base.ObjectCache;

/**
 * Cache for InfoDb objects, stored under the "INFO_" group prefix.
 */
public class InfoCache extends ObjectCache {
	public InfoCache(InfoDb infoDb) {
		super(infoDb);
	}

	public void setGroup() {
		this.group = "INFO_";
	}

	public void setGroupCount() {
		this.COUNT_GROUP_NAME = "INFO_COUNT_";
	}
}
