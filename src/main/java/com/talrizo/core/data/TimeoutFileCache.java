/*
 * Saves any object as JSON in a named file together with an absolute expiry time, and reads it
 * back only while that time has not passed. store wraps the JSON string in Wrapper; each load
 * method reads the same Wrapper, returns null for a missing or expired file, and only then
 * converts the inner string to the requested shape.
 */
package com.talrizo.core.data;

import android.content.Context;

import com.talrizo.core.bean.Bean;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.JsonUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class TimeoutFileCache{
	
	/**
	 * File record: expireTime is in epoch milliseconds, and value is the bean already serialized
	 * to a JSON string.
	 */
	private static class Wrapper extends Bean{
		private long expireTime;
		private String value;
		public long getExpireTime() {
			return expireTime;
		}
		public void setExpireTime(long expireTime) {
			this.expireTime = expireTime;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * 保存到缓存
	 * @param effectiveDuration 有效时间，毫秒
	 */
	public void store(Context context , String fileName , Object bean , long effectiveDuration){
		Wrapper w = new Wrapper();
		w.setValue(JsonUtil.toJsonString(bean));
		// With effectiveDuration 60000 stored at time 1000000, expireTime is 1060000; a load at
		// 1060000 still succeeds and one at 1060001 returns null.
		w.setExpireTime(System.currentTimeMillis() + effectiveDuration);
		FileUtil.save(context, fileName, w);
	}
	
	/**
	 * 从缓存读出指定的Bean
	 */
	public <T> T loadObject(Context context , String fileName , Class<T> cls){
		Wrapper w = FileUtil.loadObject(context, fileName, Wrapper.class);
		if(w == null) return null;
		// Expired data is not deleted; the file stays and every later read keeps returning null
		// until store replaces it.
		if(w.getExpireTime() < System.currentTimeMillis()) return null;
		return JsonUtil.fromJsonString(w.getValue(), cls);
	}
	
	/**
	 * 从缓存读出指定的对象列表
	 */
	public <T> List<T> loadList(Context context , String fileName , Class<T> clsEntry ){
		Wrapper w = FileUtil.loadObject(context, fileName, Wrapper.class);
		if(w == null) return null;
		if(w.getExpireTime() < System.currentTimeMillis()) return null;
		return JsonUtil.fromJsonStringToList(w.getValue(), clsEntry);
	}
	/**
	 * 从缓存读出指定的对象集合
	 */
	public <T> Set<T> loadSet(Context context , String fileName, Class<T> clsEntry){
		Wrapper w = FileUtil.loadObject(context, fileName, Wrapper.class);
		if(w == null) return null;
		if(w.getExpireTime() < System.currentTimeMillis()) return null;
		return JsonUtil.fromJsonStringToSet(w.getValue(), clsEntry);
	}
	
	/**
	 * 从缓存读出指定的Map
	 */
	public <A,B> Map<A,B> loadMap(Context context , String fileName , Class<A> keyCls , Class<B> valueCls){
		Wrapper w = FileUtil.loadObject(context, fileName, Wrapper.class);
		if(w == null) return null;
		if(w.getExpireTime() < System.currentTimeMillis()) return null;
		return JsonUtil.fromJsonStringToMap(w.getValue(), keyCls, valueCls);
	}
	/**
	 * Same checks as loadMap; only the JsonUtil conversion differs.
	 */
	public <A,B> Map<A,B> loadLinkedHashMap(Context context , String fileName , Class<A> keyCls , Class<B> valueCls){
		Wrapper w = FileUtil.loadObject(context, fileName, Wrapper.class);
		if(w == null) return null;
		if(w.getExpireTime() < System.currentTimeMillis()) return null;
		return JsonUtil.fromJsonStringToLinkedHashMap(w.getValue(), keyCls, valueCls);
	}
	
}
