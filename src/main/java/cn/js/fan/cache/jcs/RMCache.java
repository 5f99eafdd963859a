/*
 * Process-wide cache reached through getInstance: a flat map, plus a map of groups in which each
 * group is its own concurrent map, so a whole group can be dropped at once.
 */
package cn.js.fan.cache.jcs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The in-memory cache of the application: plain keys, and keys in named groups.
 */
public class RMCache {
	static final RMCache instance = new RMCache();

	final Map cache = new ConcurrentHashMap();
	final Map groups = new ConcurrentHashMap();

	public static RMCache getInstance() {
		return instance;
	}

	public Object get(String key) {
		return cache.get(key);
	}

	public void put(String key, Object value) {
		// ConcurrentHashMap takes no null values, so putting null removes the key instead.
		if (value == null)
			cache.remove(key);
		else
			cache.put(key, value);
	}

	public Object getFromGroup(String key, String group) {
		Map g = (Map) groups.get(group);
		return g == null ? null : g.get(key);
	}

	public void putInGroup(String key, String group, Object value) {
		Map g = (Map) groups.get(group);
		if (g == null) {
			((ConcurrentHashMap) groups).putIfAbsent(group, new ConcurrentHashMap());
			g = (Map) groups.get(group);
		}
		if (value == null)
			g.remove(key);
		else
			g.put(key, value);
	}

	public void remove(String key, String group) {
		Map g = (Map) groups.get(group);
		if (g != null)
			g.remove(key);
	}

	public void invalidateGroup(String group) {
		groups.remove(group);
	}
}
