/*
 * Background service that, once a broadcast asks it to, checks every 100 ms whether SportService
 * and RunService are alive and starts whichever is not. SportService watches this service the same
 * way, so each can bring the other back. The check runs on a worker thread and hands each restart
 * to a Handler as message code 1 or 2. A broadcast carrying stopSportRun clears running, which
 * ends the loop, and the worker then stops SportService and this service.
 */
package com.valnovio.talrizo.module.run;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.valnovio.talrizo.util.ContentTextUtil;

public class SportRunService extends Service {

	private SportRunReceiver receiver = new SportRunReceiver();
	/**
	 * Set by the receiver and read on each pass by the worker thread and by startSportService.
	 */
	private boolean running = false;
	private Thread worker = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {

			switch (message.what) {
			// Code 1 goes through startSportService, which checks again; code 2 starts RunService
			// directly.
			case 1:
				startSportService();
				break;
			case 2:
				Intent nIntent = new Intent(getBaseContext(), RunService.class);
				getBaseContext().startService(nIntent);
				break;
			}
		}
	};

	private void startMonitoring() {
		running = true;
		// A repeated start request while the worker is alive only sets running again and keeps the
		// existing thread.
		if (worker != null && worker.isAlive())
			return;
		worker = new Thread() {
			@Override
			public void run() {

				while (running) {
					boolean sportRunning = ContentTextUtil.isServiceWork(SportRunService.this, SportService.class.getName());
					// running is checked again after the service query, so no restart is queued
					// once a stop has been requested.
					if (running) {
						if (!sportRunning) {
							Message message = Message.obtain();
							message.what = 1;
							handler.sendMessage(message);
						}
					}

					boolean nRunning = ContentTextUtil.isServiceWork(SportRunService.this, RunService.class.getName());
					if (running) {
						if (!nRunning) {
							Message message = Message.obtain();
							message.what = 2;
							handler.sendMessage(message);
						}
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Reached only after running turns false, and it tears down the partner service as
				// well as this one.
				Intent intent = new Intent(getBaseContext(), SportService.class);
				getBaseContext().stopService(intent);
				SportRunService.this.stopSelf();

			}
		};
		worker.start();
	}

	private void stopMonitoring() {
		running = false;
		SportRunService.this.stopSelf();
	}

	private void startSportService() {
		boolean sportRunning = ContentTextUtil.isServiceWork(this, SportService.class.getName());
		// After SportService starts, the startSportRun broadcast turns on monitoring in its
		// receiver. Since this service registers the same action, its own receiver gets the
		// broadcast too and calls startMonitoring, which keeps the live thread.
		if (running) {
			if (!sportRunning) {
				Intent intent = new Intent(getBaseContext(), SportService.class);
				getBaseContext().startService(intent);
				Intent stopRunIntent = new Intent();
				stopRunIntent.setAction("com.talrizo.tv.run.action.RunService");
				stopRunIntent.putExtra("startSportRun", true);
				SportRunService.this.sendBroadcast(stopRunIntent);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {

		// Starting the service does nothing by itself, because monitoring begins only from the
		// broadcast.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.talrizo.tv.run.action.RunService");
		SportRunService.this.registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		SportRunService.this.unregisterReceiver(receiver);
	}

	@Override
	public void onTrimMemory(int level) {
		// Every memory-trim callback, at any level, checks SportService again and restarts it if
		// it is gone.
		startSportService();
	}

	class SportRunReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent intent) {

			if (intent != null) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					boolean startSportRun = extras.getBoolean("startSportRun", false);
					if (startSportRun) {
						startMonitoring();
					}
					boolean stopSportRun = extras.getBoolean("stopSportRun", false);
					if (stopSportRun) {
						stopMonitoring();
					}
				}
			}
		}
	}

}
