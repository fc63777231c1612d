/*
 * Parses push payloads and turns the newest one into a screen navigation. Incoming JSON is wrapped
 * into arrays and appended to a shared list. A delayed main-thread task then drains that list
 * through handlePushMessage on the top BaseActivity, or starts the launcher activity when no
 * BaseActivity is showing. handlePushMessage keeps only the last object of the last queued array,
 * logs its push id and dispatches on its numeric type field. Some types open a screen from cached
 * data and otherwise query the server, opening the first result.
 */
package com.valnovio.talrizo.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.InfoBean;
import com.talrizo.core.bean.ProgramBean;
import com.talrizo.core.bean.response.GroupTopicResponseBean;
import com.talrizo.core.bean.response.InfosResponseBean;
import com.talrizo.core.bean.response.ProgramResponseBean;
import com.talrizo.core.bean.response.ProgramsCategoryResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.request.log.LogPush;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.entry.splash.SplashActivity;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler {

    /**
     * Holds the arrays queued since the last drain. Pushes can arrive off the main thread while
     * draining happens on it, so every access synchronizes on the list itself.
     */
    private static final List<JSONArray> pendingPushArrays = new ArrayList<>();

    /**
     * A top activity whose simple class name is listed here does not drain the queue, so pushes
     * stay pending while the splash screen is on top.
     */
    private static final List<String> ignoredActivityNames = Arrays.asList(SplashActivity.class.getSimpleName());

    /**
     * Stores the push client id in ContextManager first and only then uploads the device token, so
     * the new id is set before the upload starts.
     */
    public static void handleGetClientId(Context context, String clientId) {
        ContextManager.getInstance().setPushClientId(clientId);
        ContextManager.getInstance().uploadDeviceToken(context);
    }

    /*
     * 这里所有跳转界面的操作统一排在主线程中处理
     */
    public static void handleGetPushMessage(final Context context, String message) {
        // Payloads are sorted by prefix into a case-insensitive wake-up keyword, a single JSON
        // object or a JSON array of objects; anything else is ignored.
        if (message.toLowerCase().startsWith("wakeupmyfriends")) {
            Activity topActivity = AppManager.getInstance().getTopActivity();
            // The wake-up request is handled only when the top activity is a BaseActivityPh, and
            // it is never queued.
            if (topActivity != null && topActivity instanceof BaseActivityPh) {
                ((BaseActivityPh) topActivity).handleWakeUpFriends();
            }
        } else if (message.startsWith("{")) {
            // A single object is wrapped in a one-element array so both JSON forms share one path;
            // malformed JSON is dropped silently.
            try {
                JSONArray array = new JSONArray();
                array.put(new JSONObject(message));
                handleGetPushMessageImpl(context, array);
            } catch (Exception err) {
                return;
            }
        } else if (message.startsWith("[{")) {
            try {
                JSONArray array = new JSONArray(message);
                handleGetPushMessageImpl(context, array);
            } catch (Exception err) {
                return;
            }
        }
    }

    private static void handleGetPushMessageImpl(final Context context, final JSONArray array) {
        synchronized (pendingPushArrays) {
            // The array is queued before the task is posted, so a drain started by any activity in
            // the meantime also picks it up.
            pendingPushArrays.add(array);
        }

        MainThreadUtil.post(new Runnable() {
            @SuppressLint("WrongConstant")
            @Override
            public void run() {
                try {
                    Activity topActivity = AppManager.getInstance().getTopActivity();
                    // instanceof is false for null, so with no activity on top control goes to the
                    // launch branch.
                    if (topActivity instanceof BaseActivity) {
                        if (!ignoredActivityNames.contains(topActivity.getClass().getSimpleName())) {
                            PushMessageHandler.handlePushMessage((BaseActivity) topActivity);
                        }
                    } else if (array.length() > 0) {
                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        final Intent intent = new Intent();
                        intent.setComponent(launchIntent.getComponent());
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                        // Any exception in this task is swallowed by the catch below, so a failed
                        // launch leaves no trace.
                        context.startActivity(launchIntent);
                    }
                } catch (Exception err) {
                    // 忽略跳转错误
                }
            }
        }, 800);
    }

    /**
     * Drains the whole queue under the lock and handles only its newest entry, discarding older
     * arrays and earlier objects. For example, with [{t:7}] and then [{t:3},{t:8}] queued, only
     * {t:8} runs, which opens home with argument 1.
     */
    public static void handlePushMessage(BaseActivity activity) {
        try {
            List<JSONArray> list = new ArrayList<>();
            synchronized (pendingPushArrays) {
                list.addAll(pendingPushArrays);
                pendingPushArrays.clear();
            }

            // An empty queue, for example after another caller drained it first, means no
            // navigation.
            if(list.size() == 0) return;
            JSONArray ay = list.get(list.size() - 1);
            if(ay.length()>0){
                JSONObject lo = ay.getJSONObject(ay.length() - 1);
                handlePushMessageImpl(activity, lo);
            }
        }catch (Throwable err) {
            // 忽略跳转错误
        }
    }

    private static void handlePushMessageImpl(final BaseActivity activity, JSONObject obj) throws JSONException {
        // The type code is mandatory: a missing t throws JSONException, which handlePushMessage
        // swallows.
        final int type = obj.getInt("t");

        try {
            // The push id is logged in its own try block so a missing or non-numeric i never
            // blocks navigation.
            logPush(activity.getApplicationContext(), obj.getLong("i"));
        } catch (Exception err) {
            // ignore
        }

        // Types without a case, such as 17, 24, 26 or 30, do nothing beyond logging.
        switch (type) {
            case 3: {
                String target = obj.getString("u");
                FlowUtil.startWebView(activity, target, null);
                break;
            }
            case 6: {
                // rid arrives as a string and is parsed here; a non-numeric value throws
                // NumberFormatException, which ends handling without navigation.
                final int infoId = Integer.parseInt(obj.getString("rid"));
                InfoBean infoBean = InfoManager.getInstance().getCachedInfo(infoId);
                if (infoBean != null) {
                    FlowUtil.startInfoDetail(activity, infoBean);
                } else {
                    // On a cache miss the info is fetched by id, and the first returned entry
                    // opens once the request finishes; an empty or failed response opens nothing.
                    InfoManager.getInstance().queryInfos(activity, Arrays.asList(infoId), new ActionTask.ResultCallback<InfosResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse result, InfosResponseBean responseBean) {
                            if (responseBean != null && responseBean.isSuccess() && responseBean.getInfos() != null && responseBean.getInfos().size() > 0) {
                                FlowUtil.startInfoDetail(activity, responseBean.getInfos().get(0));
                            }
                        }
                    });
                }
                break;
            }
            case 7: {
                FlowUtil.startMessages(activity);
                break;
            }
            case 8: {
                FlowUtil.startHome(activity, 1);
                break;
            }
            case 9: {
                final int programId = Integer.parseInt(obj.getString("rid"));
                ProgramBean programBean = ProgramManager.getInstance().getCachedProgram(programId);
                if (programBean != null) {
                    // Only the id is passed, so cached and fetched programs open the same way.
                    FlowUtil.startProgramDetail(activity, programBean.getId(), null, null);
                } else {
                    ProgramManager.getInstance().queryPrograms(activity, Arrays.asList(programId), new ActionTask.ResultCallback<ProgramResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse result, ProgramResponseBean responseBean) {
                            // Unlike the info and topic lookups, this branch also requires the
                            // transport-level result to succeed.
                            if (result.isSuccess() && responseBean != null && responseBean.isSuccess() && responseBean.getPrograms() != null && responseBean.getPrograms().size() > 0) {
                                ProgramBean proBean = responseBean.getPrograms().get(0);
                                FlowUtil.startProgramDetail(activity, proBean.getId(), null, null);
                            }
                        }
                    });
                }
                break;
            }
            case 10: {
                // User, group, topic, feed and tag ids parse as long, while info, program and plan
                // ids parse as int, so values beyond int range throw for those types.
                Long userId = Long.parseLong(obj.getString("rid"));
                FlowUtil.startUserProfile(activity, userId);
                break;
            }
            case 11: {
                FlowUtil.startHome(activity, 0);
                break;
            }
            case 12: {
                final Long groupId = Long.parseLong(obj.getString("rid"));
                // A group id of 0 opens nothing.
                if (groupId != 0) FlowUtil.startGroupDetail(activity, groupId);
                break;
            }
            case 13: {
                final long topicId = Long.parseLong(obj.getString("rid"));
                final GroupTopicBean topicBean = GroupManager.getInstance().getCachedGroupTopic(topicId);
                if (topicBean != null) {
                    FlowUtil.startTopicDetail(activity, topicBean, null);
                } else {
                    // On a cache miss the topic is fetched by id, and only a successful response
                    // opens the detail.
                    GroupManager.getInstance().queryTopic(activity, topicId, new ActionTask.ResultCallback<GroupTopicResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse result, GroupTopicResponseBean responseBean) {
                            if (responseBean != null &&  responseBean.isSuccess()) {
                                FlowUtil.startTopicDetail(activity, responseBean.getGroupTopic(), null);
                            }
                        }
                    });
                }
                break;
            }
            case 14: {
                FlowUtil.startTimerList(activity);
                break;
            }
            case 15: {
                long feedId = Long.parseLong(obj.getString("rid"));
                FlowUtil.startFeedDetail(activity, feedId);
                break;
            }
            case 16: {
                FlowUtil.startShopCoupons(activity);
                break;
            }
            case 18: {
                Long tagId = Long.parseLong(obj.getString("rid"));
                FlowUtil.startFeedTagDetailActivity(activity, tagId, null);
                break;
            }
            case 19: {
                FlowUtil.startPointsRecords(activity);
                break;
            }
            case 20: {
                String orderId = obj.getString("rid");
                FlowUtil.startShopOrderDetail(activity, orderId);
                break;
            }
            case 21: {
                String orderId = obj.getString("rid");
                // Order support details go through the in-app protocol URL router rather than a
                // direct FlowUtil call, with the order id appended as serialId.
                ProtocolUrlHandler.parseUrl(activity, "rf://local/mallSupportDetail?serialId=" + orderId);
                break;
            }
            case 22: {
                FlowUtil.startSyllabusChoose(activity, null);
                break;
            }
            case 23: {
                Integer spId = Integer.parseInt(obj.getString("rid"));
                FlowUtil.startStructedPlanPreview(activity, spId, null);
                break;
            }
            case 25: {
                final BaseActivity topActivity = activity;
                // The category list is read from ProgramManager's cache; when it is absent, a
                // loading indicator is shown while the list is queried.
                ProgramsCategoryResponseBean programsCategoryResponseBean = ProgramManager.getInstance().getProgramsCategory();
                if (programsCategoryResponseBean != null) {
                    FlowUtil.startPrograms(activity, programsCategoryResponseBean.getCatEssence(), true);
                } else {
                    activity.showDefaultLoading();
                    ProgramManager.getInstance().queryProgramCategory(activity, new ActionTask.ResultCallback<ProgramsCategoryResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse result, ProgramsCategoryResponseBean responseBean) {
                            // Loading is dismissed on every outcome before branching.
                            topActivity.dismissLoading();
                            if (ResponseBean.isSuccess(responseBean)) {
                                // On success the category is read again from ProgramManager rather
                                // than taken from responseBean, so nothing opens if that cache is
                                // still empty.
                                ProgramsCategoryResponseBean content = ProgramManager.getInstance().getProgramsCategory();
                                if (content != null) {
                                    FlowUtil.startPrograms(topActivity, content.getCatEssence(), true);
                                }
                            } else {
                                ViewUtil.showNetworkError(topActivity, responseBean);
                            }
                        }
                    });
                }
                break;
            }
            case 27: {
                int planId = Integer.parseInt(obj.getString("rid"));
                FlowUtil.startSyllabusPreview(activity, planId, null);
                break;
            }
            case 28: {
                FlowUtil.startFatLose(activity);
                break;
            }
            case 29: {
                FlowUtil.startMovementHome(activity);
                break;
            }
            case 31: {
                FlowUtil.startRecommendUser(activity);
                break;
            }
            case 32: {
                FlowUtil.startBodyMeasuresments(activity);
                break;
            }
        }
    }

    private static void logPush(Context context, long id) {
        // Ids of zero or below are skipped. The log request is fire-and-forget, and its result is
        // ignored by the empty callback.
        if (id <= 0) return;
        LogPush action = new LogPush(context, id);
        ActionTask.execute(action, ResponseBean.class, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse result, ResponseBean response) {

            }
        });
    }

}
