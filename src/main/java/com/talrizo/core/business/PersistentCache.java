/*
 * Keeps string-encoded settings in one static map that is loaded from a file named "StoneCache"
 * through both FileUtil and FileUtil2 when the class is first used. Typed put methods only change
 * the map and return the cache for chaining, while save or saveAsync writes the whole map back
 * through both utilities. Getters parse the stored text and return the default when it is missing
 * or cannot be parsed.
 */
package com.talrizo.core.business;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.FileUtil2;
import com.talrizo.core.util.JsonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PersistentCache {

	public final static PersistentCache INSTANCE = new PersistentCache();
	public final static PersistentCache getInstance() {
		return INSTANCE;
	}
	
	static Map<String, String> values = new HashMap<String, String>();
	
	static {
		// Static setup needs the application context from AppManager to be ready before
		// PersistentCache is first touched.
		Map<String,String> valuesOnDisk = JsonUtil.fromJsonStringToMap(FileUtil.loadString(AppManager.getInstance().getAppContext(), "StoneCache"), String.class, String.class);
		if(valuesOnDisk!=null) values.putAll(valuesOnDisk);

		// Loaded second, so a key present in both stores takes the FileUtil2 value.
		valuesOnDisk = JsonUtil.fromJsonStringToMap(FileUtil2.loadString(AppManager.getInstance().getAppContext(), "StoneCache"), String.class, String.class);
		if(valuesOnDisk!=null) values.putAll(valuesOnDisk);
	}



	private PersistentCache() {
	}

	public File getFile() {
		return FileUtil2.getFileByName(AppManager.getInstance().getAppContext(), "StoneCache");
	}

	public void save() {
		FileUtil.save(AppManager.getInstance().getAppContext(), "StoneCache", values);
		FileUtil2.save(AppManager.getInstance().getAppContext(), "StoneCache", values);
	}

	public void saveAsync() {
		// Runs save on a background queue; puts made before the task runs are written with it.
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
			// Boolean.parseBoolean does not throw: any stored text other than "true", ignoring
			// case, reads as false.
			return b != null ? Boolean.parseBoolean(b) : defaultValue;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public int getInt(String key, int defaultValue) {
		try {
			String b = values.get("value_int_" + key);
			// Text that is not an int, for example "abc", throws NumberFormatException and the
			// default is returned.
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

	public PersistentCache putBoolean(String key, boolean b) {
		values.put("value_boolean_" + key, Boolean.toString(b));
		return this;
	}

	public PersistentCache putInt(String key, int i) {
		values.put("value_int_" + key, "" + i);
		return this;
	}

	public PersistentCache putLong(String key, long l) {
		values.put("value_long_" + key, "" + l);
		return this;
	}

	/**
	 * A null s is stored as a null value, and getString then returns null just as for a missing
	 * key.
	 */
	public PersistentCache putString(String key, String s) {
		values.put("value_string_" + key, s);
		return this;
	}

}
