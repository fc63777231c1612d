/*
 * Callback interface that passes two values of independent types at once.
 */
package com.talrizo.core.business;

public interface BiCallback<T1, T2> {
	public void callback(T1 o1, T2 o2);
}
