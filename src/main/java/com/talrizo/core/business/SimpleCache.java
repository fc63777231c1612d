/*
 * Keeps string-encoded settings in one static map that is filled once, when the class is first
 * used, from a file named "SimpleCache" through FileUtil. Put methods change only the map and
 * return the cache for chaining. clear empties only the memory copy; the file changes only when
 * save or saveAsync writes the whole map. Getters parse the stored text and fall back to the
 * default on a missing or unparsable value.
 */
package com.talrizo.core.business;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class SimpleCache {

	public final static SimpleCache INSTANCE = new SimpleCache();

	public final static SimpleCache getInstance() {
		return INSTANCE;
	}

	static Map<String, String> values = new HashMap<String, String>();

	static {
		// Needs the application context from AppManager before SimpleCache is first used.
		Map<String,String> valuesOnDisk = JsonUtil.fromJsonStringToMap(FileUtil.loadString(AppManager.getInstance()
				.getAppContext(), "SimpleCache"), String.class, String.class);
		if (valuesOnDisk != null) values.putAll(valuesOnDisk);
	}

	private SimpleCache() {
	}

	public void clear() {
		try {
			values.clear();
		} catch (Exception e) {
		}
	}

	public void save() {
		FileUtil.save(AppManager.getInstance().getAppContext(), "SimpleCache", values);
	}

	public void saveAsync() {
		BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
			@Override
			public void run() {
				save();
			}
		});
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		try {
			String b = values.get("value_boolean_" + key);
			// Boolean.parseBoolean treats any text other than "true", ignoring case, as false, so
			// the default applies only when the key is absent.
			return b != null ? Boolean.parseBoolean(b) : defaultValue;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public int getInt(String key, int defaultValue) {
		try {
			String b = values.get("value_int_" + key);
			// Unparsable text such as "1.5" throws NumberFormatException and the default is
			// returned.
			return b != null ? Integer.parseInt(b) : defaultValue;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public long getLong(String key, long defaultValue) {
		try {
			String b = values.get("value_long_" + key);
			return b != null ? Long.parseLong(b) : defaultValue;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public String getString(String key) {
		return values.get("value_string_" + key);
	}

	public SimpleCache putBoolean(String key, boolean b) {
		values.put("value_boolean_" + key, Boolean.toString(b));
		return this;
	}

	public SimpleCache putInt(String key, int i) {
		// Numbers are stored as decimal text, e.g. 42 becomes "42", which is the form getInt
		// parses back.
		values.put("value_int_" + key, "" + i);
		return this;
	}

	public SimpleCache putLong(String key, long l) {
		values.put("value_long_" + key, "" + l);
		return this;
	}

	public SimpleCache putString(String key, String s) {
		values.put("value_string_" + key, s);
		return this;
	}
}
