/*
 * Holds objects in a process-wide map through soft references, so the garbage collector may drop
 * any value under memory pressure and callers must handle a miss. Typed helpers box primitives and
 * add a type prefix to the key, and getObject sweeps out dead entries whenever a lookup misses.
 * The list helpers change a cached list in place rather than replacing it.
 */
package com.talrizo.core.data;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SoftRefCache {
	private static final SoftRefCache instance = new SoftRefCache();
	
	/**
	 * Static and concurrent, so all callers share one map and may use it from several threads.
	 */
	private static final Map<String,SoftReference<Object>> cache = new ConcurrentHashMap<String ,SoftReference<Object>>();
	
	public static SoftRefCache getInstance(){
		return instance;
	}
	
	public void putObject(String key , Object value){
		cache.put(key, new SoftReference<Object>(value));
	}
	
	/**
	 * Returns null both for an absent key and for a value already collected; either case triggers
	 * a full sweep through trimRef.
	 */
	public Object getObject(String key){
		SoftReference<Object> valueRef = cache.get(key);
		Object o = null;
		if(valueRef != null){
			o = valueRef.get();
		}
		if(o == null){
			trimRef();
		}
		return o;
	}
	
	@SuppressWarnings("unchecked")
	public void addObjectList(String key , List<?> list){
		try{
			List<Object> olist = ((List<Object>)getObject(key));
			if(olist != null) olist.addAll(list);
		}catch(Exception e){}
	}
	
	@SuppressWarnings("unchecked")
	public void insertObjectListAtFront(String key , List<?> list){
		try{
			List<Object> olist = ((List<Object>)getObject(key));
			if(olist != null) olist.addAll(0, list);
		}catch(Exception e){}
	}
	
	public void putString(String key , String value){
		cache.put("value_string_" + key, new SoftReference<Object>(value));
	}
	
	public String getString(String key){
		Object value = getObject("value_string_" + key);
		if(value instanceof String){
			value = (String)value;
		}else{
			value = null;
		}
		return (String)value;
	}
	
	public void putInt(String key , int value){
		cache.put("value_int_" + key, new SoftReference<Object>(value));
	}
	
	/**
	 * Falls back to defaultValue when the entry is missing, collected, or holds a non-Integer.
	 */
	public int getInt(String key , int defaultValue){
		Object value = getObject("value_int_" + key);
		if(value instanceof Integer){
			defaultValue = (Integer)value;
		}
		return defaultValue;
	}
	
	public void putBoolean(String key , boolean value){
		cache.put("value_boolean_" + key, new SoftReference<Object>(value));
	}
	
	public boolean getBoolean(String key , boolean defaultValue){
		Object value = getObject("value_boolean_" + key);
		if(value instanceof Boolean){
			defaultValue = (Boolean)value;
		}
		return defaultValue;
	}
	
	public void putLong(String key , long value){
		cache.put("value_long_" + key, new SoftReference<Object>(value));
	}
	
	public long getLong(String key , long defaultValue){
		Object value = getObject("value_long_" + key);
		if(value instanceof Long){
			defaultValue = (Long)value;
		}
		return defaultValue;
	}
	
	public void trimRef(){
		try{
			// Iterates a copy of the keys and re-reads each reference, so a key removed meanwhile
			// reads as null and is removed again harmlessly.
			Set<String> keySet = new HashSet<String>(cache.keySet());
			for(String key : keySet){
				SoftReference<Object> ref = cache.get(key);
				if(ref == null || ref.get() == null){
					cache.remove(key);
				}
			}
		}catch(Exception e){}
	}
}
