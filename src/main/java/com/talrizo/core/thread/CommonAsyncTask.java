/*
 * Base for background tasks that may be started from any thread: executeAsyncTask moves the start
 * onto the main looper through one shared main-thread Handler, and executeAsync wraps a plain
 * Runnable in such a task.
 */
package com.talrizo.core.thread;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * 异步任务处理类
 * 
 * @param <Params>
 *            要处理的内容的类型
 * @param <Progress>
 *            更新进度的类型。暂时没有采用这个东西
 * @param <Result>
 *            返回的结果的类型
 */
public abstract class CommonAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static Handler getHandler() {
		return handler;
	}

	public final void executeAsyncTask(final Params... params) {
		// AsyncTask has to be started on the main thread, so calls from other threads are posted
		// to the main-looper handler instead of running inline.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// 如果不在主线程发起异步请求，统一将执行请求的代码翻到主线程中。
			Runnable run = new Runnable() {

				@Override
				public void run() {
					executeAsyncTaskImpl(params);
				}
			};
			handler.post(run);
		} else {
			executeAsyncTaskImpl(params);
		}

	}

	@SuppressLint("NewApi")
	private void executeAsyncTaskImpl(final Params... params) {
		// From Honeycomb on, plain execute runs tasks one after another, so the thread pool
		// executor is used to let tasks run in parallel.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			execute(params);
		}
	}

	public static void executeAsync(final Runnable runnable) {
		if (runnable != null) {
			CommonAsyncTask<Void, Void, Void> task = new CommonAsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					runnable.run();
					return null;
				}
			};
			task.executeAsyncTask();
		}

	}

}
