/*
 * Key template and key value for an ObjectDb. A single key holds its value in value. A compound
 * key holds one entry per name, in the order the names were given, and toString builds the cache
 * key from them. ObjectDb clones the template before setting a value.
 */
package cn.js.fan.db;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The key of an ObjectDb: one value of type String, int or long, or for a compound key the
 * values of the comma-separated key names.
 */
public class PrimaryKey implements Cloneable {
	public static final int TYPE_STRING = 0;
	public static final int TYPE_INT = 1;
	public static final int TYPE_LONG = 2;
	public static final int TYPE_COMPOUND = 3;

	String name;
	int type;
	Object value;
	LinkedHashMap keys = new LinkedHashMap();

	public PrimaryKey(String name, int type) {
		this.name = name;
		this.type = type;
		if (type == TYPE_COMPOUND) {
			// For "boardcode, id" the names are trimmed to boardcode and id, each starting with no
			// value.
			String[] names = name.split(",");
			for (int i = 0; i < names.length; i++)
				keys.put(names[i].trim(), null);
		}
	}

	/**
	 * A Map (as getKeys() gives) sets the values of a compound key.
	 */
	public void setValue(Object value) {
		if (value instanceof Map)
			keys.putAll((Map) value);
		else
			this.value = value;
	}

	public int getIntValue() {
		// A Number is converted directly; anything else is parsed from its text, so "42" gives 42.
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
	}

	public long getLongValue() {
		return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
	}

	public String getStrValue() {
		return value == null ? null : value.toString();
	}

	public void setKeyValue(String name, Object value) {
		keys.put(name, value);
	}

	public String getKeyStrValue(String name) {
		Object v = keys.get(name);
		return v == null ? null : v.toString();
	}

	public HashMap getKeys() {
		return new HashMap(keys);
	}

	/**
	 * The key's text in a cache: the value, or the values of a compound key in name order.
	 */
	public String toString() {
		// Each compound value is followed by "|": values 5 and "a" give "5|a|". A single key with
		// no value gives "null".
		if (type != TYPE_COMPOUND)
			return String.valueOf(value);
		StringBuffer sb = new StringBuffer();
		Iterator ir = keys.values().iterator();
		while (ir.hasNext())
			sb.append(ir.next()).append("|");
		return sb.toString();
	}

	public Object clone() {
		try {
			PrimaryKey pk = (PrimaryKey) super.clone();
			// The map is copied so that a clone's setValue does not change the template's compound
			// values; the values themselves are shared.
			pk.keys = new LinkedHashMap(keys);
			return pk;
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
