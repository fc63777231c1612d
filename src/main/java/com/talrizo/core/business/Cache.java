/*
 * Saves values to named files as JSON text, wrapped with a save timestamp and a version string,
 * and reads them back as objects or collections. store serialises the data and writes the wrapper,
 * or deletes the file when the data is null. Each typed loader reads the wrapper through one of
 * two load helpers and converts its JSON value to the requested shape. Plain loads return whatever
 * is stored. The maxAge loads drop entries older than the given age, and the version loads drop
 * entries whose version differs from the one requested.
 */
package com.talrizo.core.business;

import android.content.Context;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.JsonUtil;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Cache {

	/**
	 * Stored form of every entry: value holds the data already encoded as JSON, time is the
	 * millisecond clock when store ran, and version is the caller's tag ("" when the
	 * three-argument store is used).
	 */
	public static class Wrapper extends BaseBean {
		private long time;
		private String value;
		private String version;

		public long getTime() {
			return time;
		}

		public String getValue() {
			return value;
		}

		public String getVersion() {
			return version;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public void setVersion(String version) {
			this.version = version;
		}

	}

	/**
	 * Returns 0 when no wrapper can be loaded, so a missing entry reads as if it were saved at the
	 * epoch.
	 */
	public static long getTime(Context context, String fileName) {
		Wrapper w = load(context, fileName);
		return w != null ? w.getTime() : 0;
	}

	public static String getVersion(Context context, String fileName) {
		Wrapper w = load(context, fileName);
		return w != null ? w.getVersion() : null;
	}

	/**
	 * Reads the wrapper with no age or version check; the unchecked typed loaders below go through
	 * here and return null when it gives null.
	 */
	public static Wrapper load(Context context, String fileName) {
		return FileUtil.loadObject(context, fileName, Wrapper.class);
	}

	public static <A, B> LinkedHashMap<A, B> loadLinkedHashMap(Context context, String fileName, Class<A> keyClass,
			Class<B> valueClass) {
		Wrapper w = load(context, fileName);
		return w != null ? JsonUtil.fromJsonStringToLinkedHashMap(w.getValue(), keyClass, valueClass) : null;
	}

	public static <T> LinkedHashSet<T> loadLinkedSet(Context context, String fileName, Class<T> cls) {
		Wrapper w = load(context, fileName);
		return w != null ? JsonUtil.fromJsonStringToLinkedSet(w.getValue(), cls) : null;
	}

	public static <T> List<T> loadList(Context context, String fileName, Class<T> cls) {
		Wrapper w = load(context, fileName);
		return w != null ? JsonUtil.fromJsonStringToList(w.getValue(), cls) : null;
	}

	public static <A, B> Map<A, B> loadMap(Context context, String fileName, Class<A> keyClass, Class<B> valueClass) {
		Wrapper w = load(context, fileName);
		return w != null ? JsonUtil.fromJsonStringToMap(w.getValue(), keyClass, valueClass) : null;
	}

	public static <T> T loadObject(Context context, String fileName, Class<T> cls) {
		Wrapper w = load(context, fileName);
		return w != null ? JsonUtil.fromJsonString(w.getValue(), cls) : null;
	}

	public static <T> Set<T> loadSet(Context context, String fileName, Class<T> cls) {
		Wrapper w = load(context, fileName);
		return w != null ? JsonUtil.fromJsonStringToSet(w.getValue(), cls) : null;
	}

	/**
	 * Tags the entry with an empty version, which a later version load accepts only when asked
	 * with a null or blank version.
	 */
	public static void store(Context context, String fileName, Object data) {
		store(context, fileName, data, "");
	}

	public static void store(Context context, String fileName, Object data, String version) {
		// Null data removes the file instead of writing an empty wrapper, so later loads of this
		// name find nothing.
		if (data == null) {
			FileUtil.deleteFile(context, fileName);
		} else {
			Wrapper w = new Wrapper();
			w.setValue(JsonUtil.toJsonString(data));
			w.setTime(System.currentTimeMillis());
			w.setVersion(version);
			FileUtil.save(context, fileName, w);
		}
	}

	/**
	 * Returns the entry if time + maxAge has not passed now, or, when maxAge is Long.MAX_VALUE, if
	 * version is null or blank or equals the stored version; otherwise null. A missing file gives null.
	 */
	private static Wrapper load(Context context, String fileName, long maxAge, String version) {
		Wrapper c = FileUtil.loadObject(context, fileName, Wrapper.class);
		// Fresh while time plus maxAge has not passed the current clock: an entry stored at 1000
		// with maxAge 500 is returned until the clock passes 1500. With maxAge Long.MAX_VALUE and
		// a positive time the sum overflows to a negative number, so this test fails and the
		// version branch decides.
		if (c != null && c.getTime() + maxAge >= System.currentTimeMillis()) {
			return c;
		} else if (maxAge == Long.MAX_VALUE
				&& (version == null || version.trim().length() == 0 || (c != null && version.equals(c.getVersion())))) {
			// Reached only with maxAge Long.MAX_VALUE, as the version loaders pass, so an expired
			// entry under a finite maxAge always falls to null; with a null or blank version c is
			// returned as is, even when it is null.
			return c;
		} else {
			return null;
		}
	}

	public static <A, B> LinkedHashMap<A, B> loadLinkedHashMap(Context context, String fileName, Class<A> keyClass,
			Class<B> valueClass, long maxAge) {
		// The maxAge loaders pass a null version, so only the age test applies; maxAge 60000
		// accepts entries written within the last minute.
		Wrapper w = load(context, fileName, maxAge, null);
		return w != null ? JsonUtil.fromJsonStringToLinkedHashMap(w.getValue(), keyClass, valueClass) : null;
	}

	public static <T> LinkedHashSet<T> loadLinkedSet(Context context, String fileName, Class<T> cls, long maxAge) {
		Wrapper w = load(context, fileName, maxAge, null);
		return w != null ? JsonUtil.fromJsonStringToLinkedSet(w.getValue(), cls) : null;
	}

	public static <T> List<T> loadList(Context context, String fileName, Class<T> cls, long maxAge) {
		Wrapper w = load(context, fileName, maxAge, null);
		return w != null ? JsonUtil.fromJsonStringToList(w.getValue(), cls) : null;
	}

	public static <A, B> Map<A, B> loadMap(Context context, String fileName, Class<A> keyClass, Class<B> valueClass,
			long maxAge) {
		Wrapper w = load(context, fileName, maxAge, null);
		return w != null ? JsonUtil.fromJsonStringToMap(w.getValue(), keyClass, valueClass) : null;
	}

	public static <T> T loadObject(Context context, String fileName, Class<T> cls, long maxAge) {
		Wrapper w = load(context, fileName, maxAge, null);
		return w != null ? JsonUtil.fromJsonString(w.getValue(), cls) : null;
	}

	public static <T> Set<T> loadSet(Context context, String fileName, Class<T> cls, long maxAge) {
		Wrapper w = load(context, fileName, maxAge, null);
		return w != null ? JsonUtil.fromJsonStringToSet(w.getValue(), cls) : null;
	}

	public static <A, B> LinkedHashMap<A, B> loadLinkedHashMap(Context context, String fileName, Class<A> keyClass,
			Class<B> valueClass, String version) {
		// The version loaders pass Long.MAX_VALUE so age never limits the result: for a stored
		// version "2", requesting "3" gives null, while requesting "2" or a blank version gives
		// the entry.
		Wrapper w = load(context, fileName, Long.MAX_VALUE, version);
		return w != null ? JsonUtil.fromJsonStringToLinkedHashMap(w.getValue(), keyClass, valueClass) : null;
	}

	public static <T> LinkedHashSet<T> loadLinkedSet(Context context, String fileName, Class<T> cls, String version) {
		Wrapper w = load(context, fileName, Long.MAX_VALUE, version);
		return w != null ? JsonUtil.fromJsonStringToLinkedSet(w.getValue(), cls) : null;
	}

	public static <T> List<T> loadList(Context context, String fileName, Class<T> cls, String version) {
		Wrapper w = load(context, fileName, Long.MAX_VALUE, version);
		return w != null ? JsonUtil.fromJsonStringToList(w.getValue(), cls) : null;
	}

	public static <A, B> Map<A, B> loadMap(Context context, String fileName, Class<A> keyClass, Class<B> valueClass,
			String version) {
		Wrapper w = load(context, fileName, Long.MAX_VALUE, version);
		return w != null ? JsonUtil.fromJsonStringToMap(w.getValue(), keyClass, valueClass) : null;
	}

	public static <T> T loadObject(Context context, String fileName, Class<T> cls, String version) {
		Wrapper w = load(context, fileName, Long.MAX_VALUE, version);
		return w != null ? JsonUtil.fromJsonString(w.getValue(), cls) : null;
	}

	public static <T> Set<T> loadSet(Context context, String fileName, Class<T> cls, String version) {
		Wrapper w = load(context, fileName, Long.MAX_VALUE, version);
		return w != null ? JsonUtil.fromJsonStringToSet(w.getValue(), cls) : null;
	}
}
