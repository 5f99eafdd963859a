/*
 * Caches InfoBoardDb records under the key group INFOBOARD_, and keeps count entries under
 * INFOBOARD_COUNT_.
 */
package com.alvavel.forum.plugin.info;

import cn.js.fan.base.ObjectCache;

public class InfoBoardCache extends ObjectCache {
	public InfoBoardCache(InfoBoardDb infoBoardDb) {
		super(infoBoardDb);
	}
		
	public void setGroup() {
		this.group = "INFOBOARD_";
	 }
	 	
	 public void setGroupCount() {
	 	this.COUNT_GROUP_NAME = "INFOBOARD_COUNT_";
	 }
}
