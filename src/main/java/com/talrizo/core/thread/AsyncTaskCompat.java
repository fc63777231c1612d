/*
 * Starts AsyncTask subclasses from the main thread. On API 11 and later it uses the shared thread
 * pool, so tasks may run in parallel instead of one after another.
 */
package com.talrizo.core.thread;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

public abstract class AsyncTaskCompat<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	@SuppressLint("NewApi")
	private void executeAsyncTaskImpl(Params... params) {
		// Any exception from starting is caught and dropped, such as the IllegalStateException
		// AsyncTask throws when an instance is executed twice, so the call then does nothing.
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				execute(params);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Hops to the main thread before starting; if the caller is already there, the task starts
	 * synchronously.
	 */
	public final void executeAsyncTask(final Params... params) {
		MainThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				executeAsyncTaskImpl(params);
			}
		});
	}
}
