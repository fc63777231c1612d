/*
 * String names for events passed around the app, grouped by area: app and activity lifecycle,
 * Wi-Fi, user and login, web requests, feeds, messages, downloads, video, training, groups,
 * comments and follows. As fields of an interface they are implicitly public, static and final.
 * Because they are compile-time constant strings, their values are copied into the classes that
 * use them, so changing a value means recompiling those classes. Almost every value equals its
 * constant's name, which keeps the values distinct.
 */
package com.talrizo.core.app;

public interface INotifications {

    /**
     * 当前的activity被切换走了
     */
    @Deprecated
    public static final String NOTIFICATION_ACTIVITY_PAUSE = "NOTIFICATION_ACTIVITY_PAUSE";
    /**
     * 当前的activity被切换回来了
     */
    @Deprecated
    public static final String NOTIFICATION_ACTIVITY_RESUME = "NOTIFICATION_ACTIVITY_RESUME";

    /**
     * Whole-app state events, apart from the deprecated per-activity pause and resume keys above.
     */
    public static final String NOTIFICATION_APP_ACTIVE = "NOTIFICATION_APP_ACTIVE";
    public static final String NOTIFICATION_APP_DEACTIVE = "NOTIFICATION_APP_DEACTIVE";
    public static final String NOTIFICATION_APP_RECYCLE = "NOTIFICATION_APP_RECYCLE";

    public static final String NOTIFICATION_WIFI_STATE_CHANGE = "NOTIFICATION_WIFI_STATE_CHANGE";

    /**
     * 当前用户信息发生更新
     */
    public final static String NOTIFICATION_USER_UPDATE = "NOTIFICATION_USER_UPDATE";
    /**
     * 当前用户状态发生更新
     */
    public final static String NOTIFICATION_USER_STATE_UPDATE = "NOTIFICATION_USER_STATE_UPDATE";

    /**
     * Logout has two keys, one for a precheck and one for the logout itself.
     */
    public static final String NOTIFICATION_LOGOUT_PRECHECK = "NOTIFICATION_LOGOUT_PRECHECK";
    public static final String NOTIFICATION_LOGOUT = "NOTIFICATION_LOGOUT";
    /**
     * webservice请求完成，包含成功和错误
     */
    public final static String NOTIFICATION_REQUEST_FINISH = "NOTIFICATION_REQUEST_FINISH";
    /**
     * Split variants of the combined finish key above, so a listener can take just one outcome.
     */
    public final static String NOTIFICATION_REQUEST_FINISH_FAIL = "NOTIFICATION_REQUEST_FINISH_FAIL";
    /**
     * The value is NOTIFICATION_REQUEST_SUCCESS, not the constant's name, so match against this
     * constant and never against a literal copy of its name.
     */
    public final static String NOTIFICATION_REQUEST_FINISH_SUCCESS = "NOTIFICATION_REQUEST_SUCCESS";

    public final static String NOTIFICATION_FEED_SEND = "NOTIFICATION_FEED_SEND";
    public final static String NOTIFICATION_FEED_DELETE = "NOTIFICATION_FEED_DELETE";

    public static final String NOTIFICATION_PRIASE_UPDATE = "NOTIFICATION_PRIASE_UPDATE";

    public static final String NOTIFICATION_MESSAGE_UPDATE = "NOTIFICATION_MESSAGE_UPDATE";
    public static final String NOTIFICATION_MESSAGE_NEW = "NOTIFICATION_MESSAGE_NEW";

    /**
     * Download events: progress update, finish and delete.
     */
    public static final String NOTIFICATION_DOWNLOAD_UPDATE = "NOTIFICATION_DOWNLOAD_UPDATE";
    public static final String NOTIFICATION_DOWNLOAD_FINISH = "NOTIFICATION_DOWNLOAD_FINISH";
    public static final String NOTIFICATION_DOWNLOAD_DELETE = "NOTIFICATION_DOWNLOAD_DELETE";

    public static final String NOTIFICATION_VIDEO_GET = "NOTIFICATION_VIDEO_GET";
    public static final String NOTIFICATION_VIDEO_PLAY_FINISH = "NOTIFICATION_VIDEO_PLAY_FINISH";

    public static final String NOTIFICATION_INFO_FAV_CHANGE = "NOTIFICATION_INFO_FAV_CHANGE";

    /**
     * Training keys are spread over the next groups: history and item finish, training and plan
     * updates, then recovery, join and give-up.
     */
    public static final String NOTIFICATION_TRAIN_HISTORY_UPDATE = "NOTIFICATION_TRAIN_HISTORY_UPDATE";
    public static final String NOTIFICATION_TRAIN_ITEM_FINISH = "NOTIFICATION_TRAIN_ITEM_FINISH";

    public static final String NOTIFICATION_TRAIN_UPDATE = "NOTIFICATION_TRAIN_UPDATE";
    public static final String NOTIFICATION_TRAIN_PLAN_UPDATE = "NOTIFICATION_TRAIN_PLAN_UPDATE";

    public static final String NOTIFICATION_TRAIN_RECOVERY = "NOTIFICATION_TRAIN_RECOVERY";
    public static final String NOTIFICATION_TRAIN_JOIN = "NOTIFICATION_TRAIN_JOIN";
    public static final String NOTIFICATION_TRAIN_GIVEUP = "NOTIFICATION_TRAIN_GIVEUP";

    public static final String NOTIFICTION_ERROR_TRAIN_PLAN = "NOTIFICTION_ERROR_TRAIN_PLAN";
    public static final String NOTIFICATION_GROUP_JOIN_UPDATE = "NOTIFICATION_GROUP_JOIN_UPDATE";

    /**
     * Topic events inside groups, with separate keys for praise and comment changes on a topic.
     */
    public static final String NOTIFICATION_GROUP_TOPIC_UPDATE = "NOTIFICATION_GROUP_TOPIC_UPDATE";
    public static final String NOTIFICATION_GROUP_TOPIC_PRAISE_UPDATE = "NOTIFICATION_GROUP_TOPIC_PRAISE_UPDATE";
    public static final String NOTIFICATION_GROUP_TOPIC_COMMENT_UPDATE = "NOTIFICATION_GROUP_TOPIC_COMMENT_UPDATE";

    /**
     * Comment, comment-praise and follow updates close the list.
     */
    public static final String NOTIFICATION_COMMENT_UPDATE = "NOTIFICATION_COMMENT_UPDATE";
    public static final String NOTIFICATION_COMMENT_PRAISE_UPDATE = "NOTIFICATION_COMMENT_PRAISE_UPDATE";
    public static final String NOTIFICATION_FOLLOW_UPDATE = "NOTIFICATION_FOLLOW_UPDATE";

}
