/*
 * Process-wide in-memory store that maps string keys to softly referenced values, so the garbage
 * collector may drop any entry under memory pressure. Typed put and get pairs add a type prefix to
 * the key, and getters fall back to a default when an entry is missing, collected or of another
 * type.
 */
package com.talrizo.core.business;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryCache {

	private static final MemoryCache INSTANCE = new MemoryCache();

	public static MemoryCache getInstance() {
		return INSTANCE;
	}

	/**
	 * Static, so every reference to MemoryCache shares these entries; the concurrent map lets
	 * threads read and write without external locking.
	 */
	private final static Map<String, SoftReference<Object>> cache = new ConcurrentHashMap<String, SoftReference<Object>>();

	/**
	 * Appends to the cached list in place; does nothing when the key is absent or collected, and
	 * swallows the exception when the value is not a list or rejects additions.
	 */
	public void addObjectList(String key, List<?> ls) {
		try {
			List<Object> c = (List<Object>) getObject(key);
			if (c != null) c.addAll(ls);
		} catch (Exception e) {
		}
	}

	public void purgeCleared() {
		try {
			// Iterates over a copy of the keys so entries can be removed during the loop.
			for (String key : new HashSet<String>(MemoryCache.cache.keySet())) {
				SoftReference<Object> val = cache.get(key);
				if (val == null || val.get() == null) cache.remove(key);
			}
		} catch (Exception e) {
		}
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		// The prefix keeps typed entries apart: putBoolean("a", true) stores under
		// "value_boolean_a", which getObject("a") never sees.
		Object v = getObject("value_boolean_" + key);
		if (v instanceof Boolean) return (Boolean) v;
		return defaultValue;
	}

	public int getInt(String key, int defaultValue) {
		Object v = getObject("value_int_" + key);
		if (v instanceof Integer) return (Integer) v;
		return defaultValue;
	}

	public long getLong(String key, long defaultValue) {
		Object v = getObject("value_long_" + key);
		if (v instanceof Long) return (Long) v;
		return defaultValue;
	}

	public Object getObject(String key) {
		SoftReference<Object> ref = cache.get(key);
		Object vv = ref != null ? ref.get() : null;
		if (vv == null) {
			// Any miss, including a value the collector cleared, triggers a full sweep of dead
			// references.
			purgeCleared();
		}
		return vv;
	}

	public String getString(String key) {
		Object v = getObject("value_string_" + key);
		if (v instanceof String) return (String) v;
		return null;
	}

	public void insertObjectListAtFront(String key, List<?> ls) {
		try {
			List<Object> c = (List<Object>) getObject(key);
			if (c != null) c.addAll(0, ls);
		} catch (Exception e) {
		}
	}

	public void putBoolean(String key, boolean v) {
		cache.put("value_boolean_" + key, new SoftReference<Object>(v));
	}

	public void putInt(String key, int v) {
		cache.put("value_int_" + key, new SoftReference<Object>(v));
	}

	public void putLong(String key, long v) {
		cache.put("value_long_" + key, new SoftReference<Object>(v));
	}

	public void putObject(String key, Object v) {
		cache.put(key, new SoftReference<Object>(v));
	}

	public void putString(String key, String v) {
		cache.put("value_string_" + key, new SoftReference<Object>(v));
	}

}
