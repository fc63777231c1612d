/*
 * Declares the push operations that PushManager forwards to a push client, each taking a Context,
 * plus a preference key and a notification id that PushManager uses for its wake-up reminder.
 */
package com.talrizo.lib.push;

import android.content.Context;

public interface IPushManager {
	/**
	 * Preference key under which the reference time, in milliseconds, is stored; the wake-up check
	 * counts elapsed days from it.
	 */
	static final String KEY_PUSH_L_APP_LAUNCH_TIME = "KEY_PUSH_L_APP_LAUNCH_TIME";

	/**
	 * A fixed id, so each new wake-up reminder replaces the previous one instead of stacking.
	 */
	static final int NOTIFICATION_ID_APP_LAUNCH = 9900901;

	boolean setSilentTime(Context context, int beginHour, int duration);

	boolean setHeartbeatInterval(Context context, int second);

	boolean setSocketTimeout(Context context, int second);

	boolean sendMessage(Context context, String taskid, byte[] extraData);

	boolean sendFeedbackMessage(Context context, String taskid,
			String messageid, int actionid);

	void stopService(Context context);

	String getClientid(Context context);

	boolean bindAlias(Context context, String alias);

	boolean unBindAlias(Context context, String alias);

	boolean isPushTurnedOn(Context context);

	void turnOnPush(Context context);

	void turnOffPush(Context context);

	String getVersion(Context context);
}
