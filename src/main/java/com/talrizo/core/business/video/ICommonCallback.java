package com.talrizo.core.business.video;

/**
 * Callback with a single value whose meaning is set by each caller.
 */
public interface ICommonCallback<T>{
	
	public void callback(T t);
	
}
