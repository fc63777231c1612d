/*
 * Callback interface that delivers three values of independent types together.
 */
package com.talrizo.core.business;

public interface TriCallback<T1, T2, T3> {
	public void callback(T1 o1, T2 o2, T3 o3);
}
