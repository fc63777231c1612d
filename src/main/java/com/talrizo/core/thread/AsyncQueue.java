/*
 * Shares one single-thread executor so submitted tasks run one at a time, in submission order.
 */
package com.talrizo.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncQueue {
	private static final ExecutorService defaultQueue = Executors.newSingleThreadExecutor();

	public static ExecutorService getDefaultQueue(){
		return defaultQueue;
	}
	
	
}
