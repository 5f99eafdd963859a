/*
 * Caches loaded rows of one ObjectDb subclass in the shared RMCache, in the group that setGroup
 * names. getObjectDb reads the cache first and loads through objectDb.getObjectRaw on a miss. The
 * refresh methods drop entries after a write, so the next read loads the row again.
 */
package cn.js.fan.base;

import cn.js.fan.cache.jcs.RMCache;
import cn.js.fan.db.PrimaryKey;
import cn.js.fan.web.Global;

import org.apache.log4j.Logger;

/**
 * Keeps loaded objects of one ObjectDb class in the RMCache group that setGroup() names;
 * counts and lists go in the group of setGroupCount().
 */
public class ObjectCache {
	public String group = "OBJECT_";
	public String COUNT_GROUP_NAME = "OBJECT_COUNT_";
	public RMCache rmCache = RMCache.getInstance();
	public ObjectDb objectDb;
	public String connname = Global.defaultDB;
	public Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * setGroup and setGroupCount are meant to be overridden to assign the group names; they run
	 * here, after the field defaults are set and before objectDb is assigned.
	 */
	public ObjectCache() {
		setGroup();
		setGroupCount();
	}

	public ObjectCache(ObjectDb objectDb) {
		this();
		this.objectDb = objectDb;
		this.connname = objectDb.connname;
	}

	public void setGroup() {
	}

	public void setGroupCount() {
	}

	public ObjectDb getObjectDb(PrimaryKey pk) {
		String key = pk.toString();
		ObjectDb obj = (ObjectDb) rmCache.getFromGroup(key, group);
		if (obj == null) {
			obj = objectDb.getObjectRaw(pk);
			// Only loaded objects are cached, so a key with no row is queried again on each call
			// and the unloaded object is returned.
			if (obj != null && obj.isLoaded())
				rmCache.putInGroup(key, group, obj);
		}
		return obj;
	}

	public void refreshCreate() {
		rmCache.invalidateGroup(COUNT_GROUP_NAME);
	}

	public void refreshSave(PrimaryKey pk) {
		rmCache.remove(pk.toString(), group);
	}

	public void refreshDel(PrimaryKey pk) {
		rmCache.remove(pk.toString(), group);
		rmCache.invalidateGroup(COUNT_GROUP_NAME);
	}
}
