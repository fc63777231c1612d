/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which Maven Central does not serve. Only the members the
 * project calls; written from the project's caller (com.talrizo.lib.push.PushManager).
 *
 * There is no push server: initialize gives this installation a random client id and delivers it to the app, the
 * switches and the alias are kept in memory, and messages cannot be sent (sendMessage and sendFeedbackMessage answer
 * false). A message arrives when a test calls receive. Delivery is a broadcast to the app (PushConsts).
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();

    private String clientId;
    private boolean turnedOn;
    private String alias;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context) {
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            turnedOn = true;
        }
        deliver(context, new Intent().putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID)
                .putExtra(PushConsts.KEY_CLIENT_ID, clientId));
    }

    /** A message from the push server for this installation (a test's call); dropped while push is off. */
    public synchronized void receive(Context context, String payload) {
        if (turnedOn) deliver(context, new Intent().putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA)
                .putExtra(PushConsts.KEY_PAYLOAD, payload.getBytes(StandardCharsets.UTF_8)));
    }

    private static void deliver(Context context, Intent intent) {
        context.sendBroadcast(intent.setAction(PushConsts.ACTION).setPackage(context.getPackageName()));
    }

    public synchronized void turnOnPush(Context context) {
        if (clientId != null) turnedOn = true;
    }

    public synchronized void turnOffPush(Context context) {
        turnedOn = false;
    }

    public synchronized boolean isPushTurnedOn(Context context) {
        return turnedOn;
    }

    public String getVersion(Context context) {
        return "stand-in";
    }

    /** Hours of the day: beginHour 0-23, duration 0-23. */
    public boolean setSilentTime(Context context, int beginHour, int duration) {
        return beginHour >= 0 && beginHour <= 23 && duration >= 0 && duration <= 23;
    }

    public boolean setHeartbeatInterval(Context context, int second) {
        return second > 0;
    }

    public boolean setSocketTimeout(Context context, int second) {
        return second > 0;
    }

    public boolean sendMessage(Context context, String taskid, byte[] extraData) {
        return false;
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return false;
    }

    public synchronized void stopService(Context context) {
        turnedOn = false;
    }

    public synchronized String getClientid(Context context) {
        return clientId;
    }

    public synchronized boolean bindAlias(Context context, String alias) {
        if (clientId == null || alias == null || alias.isEmpty()) return false;
        this.alias = alias;
        return true;
    }

    public synchronized boolean unBindAlias(Context context, String alias, boolean isSeft) {
        if (alias == null || !alias.equals(this.alias)) return false;
        this.alias = null;
        return true;
    }
}
