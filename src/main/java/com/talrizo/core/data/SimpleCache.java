/*
 * Keeps small string, int, boolean and long settings in one in-memory string map, loaded from the
 * app file SimpleCache when the singleton is created and written back only when save or saveAsync
 * is called. Each type adds its own key prefix, so putInt("a", 1) and putString("a", "x") are
 * separate entries; numbers and booleans are stored as text and parsed on read.
 */
package com.talrizo.core.data;

import android.os.AsyncTask;

import com.talrizo.core.app.App;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class SimpleCache {
	public static final SimpleCache instance = new SimpleCache();
	
	static Map<String,String> simpleCache;
	
	public static final SimpleCache getInstance(){
		return instance;
	}
	
	private SimpleCache(){
		simpleCache = new HashMap<String, String>();
		// Only a non-null result is merged, so the cache starts empty when nothing is loaded.
		Map<String, String> cache = JsonUtil.fromJsonStringToMap(FileUtil.loadString(App.currentApp().getApplicationContext(), "SimpleCache"), String.class, String.class);
		if(cache != null){
			simpleCache.putAll(cache);
		}
	}
	
	public void save(){
		FileUtil.save(App.currentApp().getApplicationContext(), "SimpleCache", simpleCache);
	}
	
	public void saveAsync(){
		// Copying first means puts made after this call do not change what the background task
		// writes.
		final Map<String, String> snapshot = new HashMap<String, String>(simpleCache);
		// serial, so an older snapshot never overwrites a newer one
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				FileUtil.save(App.currentApp().getApplicationContext(), "SimpleCache", snapshot);
			}
		});
	}
	
	
	public void putString(String key , String value){
		simpleCache.put("value_string_" + key, value);
	}
	
	public String getString(String key){
		return simpleCache.get("value_string_" + key);
	}
	
	
	public void putInt(String key , int value){
		simpleCache.put("value_int_" + key, value + "");
	}
	
	/**
	 * For example putInt("age", 30) stores "30" under value_int_age and getInt("age", 0) returns
	 * 30; a missing key or text that fails to parse gives defaultValue.
	 */
	public int getInt(String key , int defaultValue){
		try{
			String value = simpleCache.get("value_int_" + key);
			if(value != null) defaultValue = Integer.parseInt(value);
		}catch(Exception e){}
		return defaultValue;
	}
	
	public void putBoolean(String key , boolean value){
		simpleCache.put("value_boolean_" + key, Boolean.toString(value));
	}
	
	/**
	 * Any stored text other than "true" (ignoring case) reads as false, not as defaultValue.
	 */
	public boolean getBoolean(String key , boolean defaultValue){
		try{
			String value = simpleCache.get("value_boolean_" + key);
			if(value != null) defaultValue = Boolean.parseBoolean(value);
		}catch(Exception e){}
		return defaultValue;
	}
	
	public void putLong(String key , long value){
		simpleCache.put("value_long_" + key, value + "");
	}
	
	public long getLong(String key , long defaultValue){
		try{
			String value = simpleCache.get("value_long_" + key);
			if(value != null) defaultValue = Long.parseLong(value);
		}catch(Exception e){}
		return defaultValue;
	}
}
