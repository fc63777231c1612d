/*
 * Partner of SportRunService: once a startSportRun broadcast arrives, a worker thread checks every
 * 100 ms whether SportRunService is alive and, through Handler code 1, starts it again. Only that
 * one partner is watched, since RunService is checked by SportRunService. A stopSportRun broadcast
 * clears running, and the worker then stops SportRunService and this service.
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

public class SportService extends Service {

	private SportReceiver receiver = new SportReceiver();
	/**
	 * Shared between the receiver, the worker loop and startSportRunService, and it is the only
	 * exit condition of the loop.
	 */
	private boolean running = false;
	private Thread worker = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {

			switch (message.what) {
			case 1:
				startSportRunService();
				break;
			}
		}
	};

	private void startMonitoring() {
		running = true;
		// Repeated start broadcasts keep the existing live thread and only set running again.
		if (worker != null && worker.isAlive())
			return;
		worker = new Thread() {
			@Override
			public void run() {
				while (running) {

					boolean sportRunning = ContentTextUtil.isServiceWork(SportService.this, SportRunService.class.getName());
					// This check after the query keeps a stop request from queueing one more
					// restart.
					if (running) {
						if (!sportRunning) {
							Message message = Message.obtain();
							message.what = 1;
							handler.sendMessage(message);
						}
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent(getBaseContext(), SportRunService.class);
				getBaseContext().stopService(intent);
				SportService.this.stopSelf();
			}
		};
		worker.start();
	}

	private void stopMonitoring() {
		running = false;
		SportService.this.stopSelf();
	}

	private void startSportRunService() {
		boolean sportRunning = ContentTextUtil.isServiceWork(this, SportRunService.class.getName());
		// A restart needs both monitoring on and the partner absent at the moment of the check.
		if (running) {
			if (!sportRunning) {
				Intent intent = new Intent(getBaseContext(), SportRunService.class);
				getBaseContext().startService(intent);
				// The startSportRun broadcast is what turns on monitoring in SportRunService's
				// receiver. It also reaches this service's own receiver.
				Intent stopRunIntent = new Intent();
				stopRunIntent.setAction("com.talrizo.tv.run.action.RunService");
				stopRunIntent.putExtra("startSportRun", true);
				SportService.this.sendBroadcast(stopRunIntent);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_NOT_STICKY stops the system from recreating this service on its own after it is
		// killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.talrizo.tv.run.action.RunService");
		SportService.this.registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// Only the receiver is unregistered here; the loop ends only when running is cleared.
		SportService.this.unregisterReceiver(receiver);
	}

	@Override
	public void onTrimMemory(int level) {
		// Every memory-trim callback checks SportRunService again and restarts it if it is gone.
		startSportRunService();
	}

	class SportReceiver extends BroadcastReceiver {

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
