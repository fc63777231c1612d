/*
 * Handles push service callbacks: it stores the client id and parses each push payload, which is
 * either a wake-up command or JSON. Parsed JSON arrays go into a static queue that is guarded by
 * locking on it. After a delay the code either handles the queue in the current BaseActivity or
 * opens the launcher activity, so that handlePushMessage can drain the queue once an activity is
 * ready. Only the last object of the newest queued array is acted on. Its "t" value picks a screen
 * to open through FlowUtil, and the needed item is fetched from a cache or, failing that, from the
 * network first.
 */
package com.valnovio.talrizo.business;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.talrizo.core.app.App;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.response.GroupTopicResponseBean;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.infos.InfosManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.HttpRequest;
import com.talrizo.core.network.action.HttpResponse;
import com.talrizo.core.network.action.NetworkTask;
import com.talrizo.lib.push.PushManager;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.entry.EntryActivity;
import com.valnovio.talrizo.module.entry.splash.SplashActivity;
import com.valnovio.talrizo.util.FlowUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandle {

    /**
     * Shared between the push callback and the delayed runnable or handlePushMessage, so every
     * access is synchronized on this list.
     */
    private static final List<JSONArray> unHandldMessages = new ArrayList<JSONArray>();

    /**
     * Matched by simple class name; while one of these activities is current, queued messages stay
     * in the queue and are not handled.
     */
    private static final List<String> unSupportPushActicites = Arrays.asList(EntryActivity.class.getSimpleName(), SplashActivity.class.getSimpleName());

    /**
     * The id is stored first, then the device token update runs with the same context.
     */
    public static void handleGetClientId(Context context, String clientId) {
        ContextManager.getInstance().setPushClientId(clientId);
        ContextManager.getInstance().updateDeviceToken(context);
    }

    public static void handleGetPushMessage(Context context, String message) {
        // Case-insensitive prefix test, so for example a message starting "WakeUpMyFriends" also
        // matches.
        if (message.toLowerCase().startsWith("wakeupmyfriends")) {
            Activity activity = App.currentApp().getCurrentActivity();
            // Only wake up when no active activity is in the foreground
            boolean shouldWakeup = !(activity != null && (!(activity instanceof BaseActivityPh) || ((BaseActivityPh)activity).isActive()));
            // True when there is no current activity, or when it is a BaseActivityPh that is not
            // active; any other activity type blocks the wake-up.
            if (shouldWakeup) {
                PushManager.getInstance().wakeupMyFriends(context, message);
            }
        } else {
            // A single object is wrapped in a one-element array so that both shapes take the same
            // path; malformed JSON is dropped silently, and any other format is ignored.
            if (message.startsWith("{")) {
                try {
                    JSONArray items = new JSONArray();
                    items.put(new JSONObject(message));
                    handleGetPushMessageImpl(context, items);
                } catch (Exception e) {
                }
            } else if (message.startsWith("[{")) {
                try {
                    JSONArray items = new JSONArray(message);
                    handleGetPushMessageImpl(context, items);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The array is queued before the delayed check, so a later handlePushMessage call can still
     * find it if no activity is ready after the 800 ms delay.
     */
    private static void handleGetPushMessageImpl(final Context context, final JSONArray messages) {
        synchronized (unHandldMessages) {
            unHandldMessages.add(messages);
        }
        // 如果有当前的activity，就直接处理了，如果没有，就打开启动页，然后等待处理。
        App.currentApp().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any failure here is swallowed, including a bad "rid", a missing "t", or a
                // package with no launch intent.
                try {
                    Activity activity = App.currentApp().getCurrentActivity();
                    // Handled at once only when the current activity is a BaseActivity not on the
                    // excluded list; otherwise the queue keeps the messages.
                    if (activity instanceof BaseActivity) {
                        if (!unSupportPushActicites.contains(activity.getClass().getSimpleName()))
                            handlePushMessage((BaseActivity) activity);
                    } else {
                        // With no BaseActivity in front, the app's launcher activity is opened.
                        // NEW_TASK is required because the context may not be an activity, and
                        // RESET_TASK_IF_NEEDED brings an existing task forward.
                        if (messages.length() > 0) {
                            Intent lIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                            Intent aIntent = new Intent();
                            aIntent.setComponent(lIntent.getComponent());
                            aIntent.setAction("android.intent.action.MAIN");
                            aIntent.addCategory("android.intent.category.LAUNCHER");
                            aIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(aIntent);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }, 800);
    }

    /**
     * Drains the whole queue under the lock, but only the last object of the newest array is
     * handled, and everything else is discarded. Example: a queue of [[a], [b, c]] handles only c.
     */
    public static void handlePushMessage(final BaseActivity activity) throws JSONException {
        List<JSONArray> myUnHandldMessages = new ArrayList<JSONArray>();
        synchronized (PushMessageHandle.unHandldMessages) {
            myUnHandldMessages.addAll(PushMessageHandle.unHandldMessages);
            PushMessageHandle.unHandldMessages.clear();
        }
        if (myUnHandldMessages.size() == 0) return;
        JSONArray messages = myUnHandldMessages.get(myUnHandldMessages.size() - 1);
        if (messages.length() > 0) {
            JSONObject o = messages.getJSONObject(messages.length() - 1);
            handlePushMessageImpl(activity, o);
        }
    }

    private static void handlePushMessageImpl(final BaseActivity activity, JSONObject o) throws JSONException {
        // A missing or non-numeric "t" throws JSONException to the caller; any unknown type falls
        // through the switch and does nothing.
        int type = o.getInt("t");

        switch (type) {
            case 3:
                // Opens a web view on the URL in "u".
                FlowUtil.startWebView(activity, o.getString("u"), null);
                break;
            case 6:
                // "rid" is read as a string and parsed, so a non-numeric value throws
                // NumberFormatException. A cached item opens at once; otherwise it is fetched, and
                // the first result opens only on a successful, non-empty response. Failures do
                // nothing.
                int id = Integer.parseInt(o.getString("rid"));
                final InfoBean info = InfosManager.getInstance().getCachedInfo(id);
                if (info != null) {
                    FlowUtil.startInfoDetail(activity, info);
                } else {
                    InfosManager.getInstance().queryInfos(activity, Arrays.asList(id), new NetworkTask.INetworkListener<InfosResponseBean>() {
                        @Override
                        public void actionFinished(HttpRequest commonRequest, HttpResponse httpResponse, InfosResponseBean infosResponseBean) {
                            if (infosResponseBean != null && infosResponseBean.isSuccess() && infosResponseBean.getInfos() != null && infosResponseBean.getInfos().size() > 0) {
                                FlowUtil.startInfoDetail(activity, infosResponseBean.getInfos().get(0));
                            }
                        }
                    });
                }
                break;
            case 7:
                FlowUtil.startMessages(activity);
                break;
            case 8: // 首页 - INDEX = 0
                FlowUtil.startHome(activity, 0);
                break;
            case 9:
                // Same cache-then-fetch pattern as the info case, but this path also requires an
                // OK HTTP status before opening the first program.
                int programId = Integer.parseInt(o.getString("rid"));
                ProgramBean cachedProgram = ProgramManager.getInstance().getCachedProgram(programId);
                if (cachedProgram != null) {
                    FlowUtil.startProgramDetail(activity, cachedProgram, null);
                } else {
                    ProgramManager.getInstance().requestPrograms(activity, Arrays.asList(programId), new NetworkTask.INetworkListener<ProgramResponseBean>() {
                        @Override
                        public void actionFinished(HttpRequest commonRequest, HttpResponse httpResponse, ProgramResponseBean programResponseBean) {
                            if (httpResponse.isStatusOK() && programResponseBean != null && programResponseBean.isSuccess()) {
                                if (programResponseBean.getPrograms() != null && programResponseBean.getPrograms().size() > 0){
                                    ProgramBean programBean = programResponseBean.getPrograms().get(0);
                                    FlowUtil.startProgramDetail(activity, programBean, null);
                                }
                            }

                        }
                    });
                }
                break;
            case 11:
                // Opens the home screen at tab index 2.
                FlowUtil.startHome(activity, 2);
                break;
            case 12:
                long groupId = Long.parseLong(o.getString("rid"));
                // A group id of 0 is ignored.
                if (groupId != 0) FlowUtil.startGroupDetail(activity, groupId);
                break;
            case 13:
                long topicId = Long.parseLong(o.getString("rid"));
                // A cached topic opens at once; otherwise the topic is queried and opens only if
                // the response reports success.
                final GroupTopicBean topicBean = GroupManager.getInstance().getCachedGroupTopic(topicId);
                if (topicBean != null) {
                    FlowUtil.startTopicDetail(activity, topicBean, null);
                } else {
                    GroupManager.getInstance().queryTopic(activity, topicId, new ActionTask.ResultCallback<GroupTopicResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest commonRequest, ActionResponse httpResponse, GroupTopicResponseBean groupTopicResponseBean) {
                            if (groupTopicResponseBean != null && groupTopicResponseBean.isSuccess()) {
                                FlowUtil.startTopicDetail(activity, groupTopicResponseBean.getGroupTopic(), null);
                            }
                        }
                    });
                }
                break;
            case 14:
                FlowUtil.startTimerList(activity);
                break;
            case 15:
                long feedId = Long.parseLong(o.getString("rid"));
                // The feed id goes straight to the detail screen, with no cache lookup.
                FlowUtil.startFeedDetail(activity, feedId);
                break;
        }
    }



    /**
     * Builds a status-bar notification from a message's title and content. Tapping it opens the
     * launcher activity through a one-shot pending intent.
     */
    private static void showNotification(Context context, Message m) {
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = m.getTitle();
        String alert = m.getContent();
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.push);
        Notification.Builder nBuilder = new Notification.Builder(context)
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.push_small)
                .setTicker(alert)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(alert);
        // From API 16 the big-text style lets a long message expand in the notification shade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            Notification.BigTextStyle s =new Notification.BigTextStyle(nBuilder);
            s.setBigContentTitle(title);
            s.bigText(alert);
            nBuilder.setStyle(s);
        }
        // Android reads this as wait, vibrate, pause, vibrate in milliseconds: wait 150, buzz 100,
        // pause 150, buzz 100.
        long[] vibratePattern = {150,100,150,100};
        nBuilder.setVibrate(vibratePattern);
        nBuilder.setWhen(System.currentTimeMillis());
        Intent lIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent aIntent = new Intent();
        aIntent.setComponent(lIntent.getComponent());
        aIntent.setAction("android.intent.action.MAIN");
        aIntent.addCategory("android.intent.category.LAUNCHER");
        aIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, aIntent, PendingIntent.FLAG_ONE_SHOT);
        nBuilder.setContentIntent(pendingIntent);
        // The message id, cast to int, is the notification id, so a later message with the same id
        // replaces the earlier notification.
        nm.notify((int)m.getId(), nBuilder.getNotification());
    }
}
