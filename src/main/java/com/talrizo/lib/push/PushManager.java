/*
 * Wraps the push client from com.igexin.sdk behind one process-wide instance, keeps weakly held
 * listeners, and turns a special "wakeupmyfriends" push into a local notification that reopens the
 * app. init must run before anything else: until it does, every forwarding method returns false or
 * null, does nothing, or reports a fixed version string. Incoming messages and client ids reach
 * handlePushMessage and handleGetClientId, which copy the listener list under the instance lock
 * and call listeners outside it. A message is checked for a wake-up request only when no live
 * listener took it.
 */
package com.talrizo.lib.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.talrizo.core.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PushManager implements IPushManager {

	/**
	 * Callbacks run on whichever thread calls the package-private handlers; an exception thrown by
	 * a callback is caught and ignored.
	 */
	public interface IPushListener {
		void onGetClientId(String clientid);

		void onGetPushMessage(String pushMessage);
	}

	/**
	 * The constructor is private, so this eagerly built object is the only instance; getInstance
	 * returns the same reference.
	 */
	public static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	private PushManager() {
	}

	/**
	 * Stays null until init; each forwarding method tests it first.
	 */
	private com.igexin.sdk.PushManager pushManager;

	public void init(Context context) {
		if (pushManager == null) {
			synchronized (this) {
				// Checked again inside the lock so two threads racing on the first call do not
				// both create and initialize the client.
				if (pushManager == null) {
					pushManager = com.igexin.sdk.PushManager.getInstance();
					pushManager.initialize(context);
				}
			}
		}
	}

	@Override
	public void turnOnPush(Context context) {
		if (pushManager != null) {
			pushManager.turnOnPush(context);
		}
	}

	@Override
	public void turnOffPush(Context context) {
		if (pushManager != null) {
			pushManager.turnOffPush(context);
		}
	}

	public boolean isPushTurnedOn(Context context) {
		return pushManager != null ? pushManager.isPushTurnedOn(context)
				: false;
	}

	public String getVersion(Context context) {
		// Before init this returns a fixed string rather than asking the client.
		return pushManager != null ? pushManager.getVersion(context) : "2.6.0.0";
	}

	public boolean setSilentTime(Context context, int beginHour, int duration) {
		return pushManager != null ? pushManager.setSilentTime(context,
				beginHour, duration) : false;
	}

	public boolean setHeartbeatInterval(Context context, int second) {
		return pushManager != null ? pushManager.setHeartbeatInterval(context,
				second) : false;
	}

	public boolean setSocketTimeout(Context context, int second) {
		return pushManager != null ? pushManager.setSocketTimeout(context,
				second) : false;
	}

	public boolean sendMessage(Context context, String taskid, byte[] extraData) {
		return pushManager != null ? pushManager.sendMessage(context, taskid,
				extraData) : false;
	}

	public boolean sendFeedbackMessage(Context context, String taskid,
									   String messageid, int actionid) {
		return pushManager != null ? pushManager.sendFeedbackMessage(context,
				taskid, messageid, actionid) : false;
	}

	public void stopService(Context context) {
		if (pushManager != null) {
			pushManager.stopService(context);
		}
	}

	public String getClientid(Context context) {
		return pushManager != null ? pushManager.getClientid(context) : null;
	}

	public boolean bindAlias(Context context, String alias) {
		return pushManager != null ? pushManager.bindAlias(context, alias)
				: false;
	}

	public boolean unBindAlias(Context context, String alias) {
		return pushManager != null ? pushManager.unBindAlias(context, alias,
				false) : false;
	}

	/**
	 * Weak references let a listener be garbage-collected without calling removeListener; there is
	 * no remove method, and cleared entries are pruned only when a listener is added.
	 */
	private List<WeakReference<IPushListener>> pushListeners = new ArrayList<WeakReference<IPushListener>>();

	public void addListener(IPushListener listener) {
		synchronized (this) {
			for (WeakReference<IPushListener> wr : pushListeners) {
				// Duplicates are detected by object identity, so adding the same listener twice
				// keeps one entry.
				if (wr.get() == listener) {
					return;
				}
			}
			pushListeners.add(new WeakReference<IPushListener>(listener));

			// Walks backwards so removing index i does not shift the entries still to be checked.
			for (int i = pushListeners.size() - 1; i >= 0; i--) {
				WeakReference<IPushListener> wr = pushListeners.get(i);
				if (wr == null || wr.get() == null) {
					pushListeners.remove(i);
				}
			}

		}
	}

	void handlePushMessage(Context context, String pushMessage) {
		List<WeakReference<IPushListener>> listeners = null;
		synchronized (this) {
			// The copy lets a callback add listeners without changing the list being iterated and
			// without holding the lock during the call.
			listeners = new ArrayList<WeakReference<IPushListener>>(
					pushListeners);
		}
		boolean processed = false;
		try {
			for (WeakReference<IPushListener> wr : listeners) {
				IPushListener listener = wr.get();
				if (listener != null) {
					try {
						// Listeners get the trimmed text; the wake-up fallback below gets the
						// original.
						listener.onGetPushMessage(pushMessage.trim());
					} catch (Exception e) {
					}
					// Set even if the callback threw, so any live listener suppresses the
					// fallback.
					processed = true;
				}
			}
		} catch (Exception e) {
		}

		// Example: with no listeners added, or all of them collected, a "wakeupMyFriends:2"
		// message falls through to the wake-up check.
		if (!processed) {
			handleMessage(context, pushMessage);
		}
	}

	/**
	 * Same snapshot pattern as handlePushMessage, but with no fallback when nobody is listening.
	 */
	void handleGetClientId(String clientid) {
		List<WeakReference<IPushListener>> listeners = null;
		synchronized (this) {
			listeners = new ArrayList<WeakReference<IPushListener>>(
					pushListeners);
		}
		try {
			for (WeakReference<IPushListener> wr : listeners) {
				IPushListener listener = wr.get();
				if (listener != null) {
					try {
						listener.onGetClientId(clientid);
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Its only effect comes from the wake-up check; other messages leave this method without any
	 * action.
	 */
	private void handleMessage(Context context, String pushMessage) {
		if (wakeupMyFriends(context, pushMessage)) {
		} else if (pushMessage != null && pushMessage.trim().length() > 0) {
		}
	}

	/**
	 * Writes to the same package-named private preferences file that wakeupMyFriends reads (mode 0
	 * is MODE_PRIVATE); commit writes synchronously, and failures are ignored.
	 */
	public void setWakeupReferTime(Context context, long ts) {
		try {
			context.getSharedPreferences(context.getPackageName(), 0).edit()
					.putLong(KEY_PUSH_L_APP_LAUNCH_TIME, ts).commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true for any message whose lowercase form starts with "wakeupmyfriends", even if the
	 * day count cannot be parsed, so such messages are never treated as ordinary content.
	 */
	public boolean wakeupMyFriends(Context context, String pushMessage) {
		boolean handled = false;
		if (pushMessage.toLowerCase().startsWith("wakeupmyfriends")) {
			try {
				// The text after the first colon is the minimum day count; with no colon, days
				// stays 0 and the reminder always fires. A non-numeric count throws and is caught,
				// so no notification is shown.
				String[] ss = pushMessage.split(":");
				int days = 0;
				if (ss != null && ss.length > 1) {
					days = Integer.parseInt(ss[1]);
				}

				long ts = System.currentTimeMillis();
				long referTs = context.getSharedPreferences(
						context.getPackageName(), Context.MODE_PRIVATE).getLong(
						KEY_PUSH_L_APP_LAUNCH_TIME, ts);
				// Integer division truncates: with days 3 and a reference 5.5 days old, d is 5 and
				// the reminder fires; at 2.9 days d is 2 and it does not.
				int d = (int) ((ts - referTs) / (24 * 3600 * 1000));

				if (d >= days) {
					wakupMyFriends(context);
				}
			} catch (Exception e) {
			}
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Builds and posts the reminder; the title, text and icons come from the app's resources.
	 */
	private void wakupMyFriends(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String title = context.getString(R.string.wakeupTitle);

		String textContent = context.getString(R.string.wakeupContent);

		Bitmap largeIcon = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.push);

		Notification.Builder nBuilder = new Notification.Builder(context)
				.setLargeIcon(largeIcon).setSmallIcon(R.drawable.push_small)
				.setTicker(textContent).setAutoCancel(true)
				.setContentTitle(title).setContentText(textContent);

		// BigTextStyle needs API 16, so older devices show only the single-line text.
		if (Build.VERSION.SDK_INT >= 16) {
			Notification.BigTextStyle style = new Notification.BigTextStyle(
					nBuilder);

			style.setBigContentTitle(title);
			style.bigText(textContent);
			nBuilder.setStyle(style);
		}

		// Android vibration patterns alternate wait and vibrate durations in milliseconds,
		// starting with a wait.
		nBuilder.setVibrate(new long[] { 150, 100, 150, 100 });
		nBuilder.setWhen(System.currentTimeMillis());

		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());

		// Copies only the launcher component and adds the MAIN action, LAUNCHER category and task
		// flags, so a tap acts like starting the app from the launcher and brings an existing task
		// forward.
		Intent intent = new Intent();
		intent.setComponent(launchIntent.getComponent());
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// FLAG_ONE_SHOT makes this PendingIntent usable only once.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_ONE_SHOT);
		nBuilder.setContentIntent(contentIntent);
		Notification nfc = nBuilder.getNotification();

		notificationManager.notify(NOTIFICATION_ID_APP_LAUNCH, nfc);
	}

}
