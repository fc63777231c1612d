/*
 * A runnable that skips its work if cancel was called before run starts; cancelling after doWork
 * has begun does not stop it.
 */
package com.talrizo.core.thread;

public abstract class CancellableRunnable implements Runnable{
	boolean cancelled = false;
	public void cancel() {
		cancelled = true;
	}
	
	@Override
	public final void run() {
		if(cancelled) return;
		doWork();
	}
	
	public abstract void doWork();
}
