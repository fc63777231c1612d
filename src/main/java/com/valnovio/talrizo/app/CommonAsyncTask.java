/*
 * AsyncTask base that can be started from any thread. Calls made off the main thread are posted to
 * the main looper before the task starts. On API 11 and above, tasks run on the shared thread
 * pool. executeAsync wraps a plain Runnable as such a task.
 */
package com.valnovio.talrizo.app;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * 封装异步调用的基类。
 */
abstract public class CommonAsyncTask<Params, Progress, Result > extends AsyncTask<Params,Progress,Result>{

	/**
	 * Off the main thread, the start is deferred to the next main-looper turn, so the task starts
	 * later, not during this call.
	 */
	public final void executeAsyncTask(final Params... params){
		if (Looper.myLooper() != Looper.getMainLooper()){
			Runnable run = new Runnable(){

				@Override
				public void run() {
					executeAsyncTaskImpl(params);
				}
				
			};
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(run);
		}
		else{
			executeAsyncTaskImpl(params);
		}
	}
	
    @SuppressLint("NewApi")
    private void executeAsyncTaskImpl(Params... params){
		// From API 11 a plain execute runs tasks one at a time, so the pool executor is chosen to
		// run them in parallel.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
		else{
			execute(params);
		}
    }
	
	public static void executeAsync(final Runnable runnable){
		// A null runnable is ignored, and no task is created for it.
		if (runnable==null) return;
		CommonAsyncTask<Void,Void,Void> task = new  CommonAsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... voids) {
				runnable.run();
				return null;
			}
			
		};
		task.executeAsyncTask();
	}

}
