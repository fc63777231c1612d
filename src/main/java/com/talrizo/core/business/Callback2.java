/*
 * Callback interface that receives a single value of type T.
 */
package com.talrizo.core.business;

public interface Callback2<T> {

	public void callback(T o);
}
