/*
 * Callback that delivers two values, of types A and B, in one call.
 */
package com.talrizo.core.business.video;

public interface ICommonCallback2<A , B>{
	
	public void callback(A a , B b);
	
}
