/*
 * Single-value callback typed as Callback2<T>, so it can be passed wherever that is accepted.
 */
package com.talrizo.core.business.video;

import com.talrizo.core.business.Callback2;

public interface ICommonCallback<T> extends Callback2<T> {
	
	public void callback(T t);
	
}
