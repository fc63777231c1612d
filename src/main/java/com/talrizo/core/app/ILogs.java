/*
 * Defines event code strings as interface constants, which are implicitly public, static and
 * final. Each value is two numbers joined by an underscore, and no two constants here share a
 * value, so a code maps back to one name. Codes are grouped by their first number, and
 * channel-specific share and invite codes extend a parent code by two more digits.
 */
package com.talrizo.core.app;

public interface ILogs {


    /**
     * Login and registration codes all start with 1_ and are listed out of numeric order, so check
     * the whole group for a used number before adding one.
     */
    final static String EVENT_REGIST_AND_IGNORE = "1_6";
    final static String EVENT_REGIST = "1_7";
    final static String EVENT_FORGOT_PASSWORD = "1_98";
    final static String EVENT_JUST_LOOK = "1_99";
    final static String EVENT_TV_LOGOUT = "1_13";
    final static String EVENT_TV_ENTER_PROFILE = "1_14";
    final static String EVENT_LOGIN_MOBILE = "1_1";
    final static String EVENT_LOGIN_WEIBO = "1_2";
    final static String EVENT_LOGIN_WECHAT = "1_3";
    final static String EVENT_LOGIN_INPUT_USER_NAME = "1_4";
    final static String EVENT_LOGIN_UPLOAD_PHOTO = "1_5";
    final static String EVENT_LOGIN_QQ = "1_10";
    final static String EVENT_LOGIN_ALL = "1_12";
    final static String EVENT_LOGIN_QRCODE = "1_11";

    /**
     * These codes share the 5_ prefix with the praise, favourite, follow and comment codes in the
     * blocks below.
     */
    final static String EVENT_PROGRAM_DAKA = "5_3";
    final static String EVENT_VIDEO_DAKA = "5_4";
    final static String EVENT_TIMER_DAKA = "5_33";
    final static String EVENT_SHARE_TIMER = "5_34";


    /**
     * Each praise or favourite code and its cancel take adjacent numbers, such as 5_7 and 5_8 for
     * info praise.
     */
    final static String EVENT_INFO_PRAISE = "5_7";
    final static String EVENT_INFO_PRAISE_CANCEL = "5_8";
    final static String EVENT_INFO_FAV_ADD = "5_1";
    final static String EVENT_INFO_FAV_CANCEL = "5_2";
    final static String EVENT_PROGRAM_PRAISE = "5_9";
    final static String EVENT_PROGRAM_PRAISE_CANCEL = "5_10";
    final static String EVENT_FEED_PRAISE = "5_12";
    final static String EVENT_FEED_PRAISE_CANCEL = "5_13";
    final static String EVENT_FEED_PRAISE_AVATAR = "5_31";
    final static String EVENT_FEED_PRAISE_THANK = "5_32";
    /**
     * The profile and follow codes form one unbroken run from 5_19 to 5_30.
     */
    final static String EVENT_PROFILE_OTHER_FOLLOW = "5_19";//	关注TA
    final static String EVENT_PROFILE_OTHER_FOLLOW_CANCEL = "5_20";//	取消关注TA
    final static String EVENT_PROFILE_OTHER_VIEW_FANS = "5_21";//	查看TA的粉丝
    final static String EVENT_PROFILE_OTHER_VIEW_FOLLOWS = "5_22";//	查看TA的关注
    final static String EVENT_PROFILE_OTHER_VIEW_FAV = "5_23";//	查看TA的收藏
    final static String EVENT_PROFILE_OTHER_VIEW_FEED = "5_24";//	查看TA的普通分享
    final static String EVENT_SETTING_FANS = "5_25";//	点击“我的粉丝”
    final static String EVENT_SETTING_FOLLOW = "5_26";//	点击“我的关注”
    final static String EVENT_FANS_AVATAR = "5_27";//	点击粉丝头像
    final static String EVENT_FANS_FOLLOW = "5_28";//	点击粉丝关注ta
    final static String EVENT_FOLLOWS_AVARTA = "5_29";//	点击关注头像
    final static String EVENT_FOLLOWS_FOLLOW = "5_30";//	点击关注ta


    final static String EVENT_TRAIN_VIEW_DETAIL = "5_17";
    final static String EVNET_PROFILE_OTHER = "5_18";

    final static String EVENT_COMMENT_PROGRAM = "5_5";
    final static String EVENT_COMMENT_INFO = "5_6";
    final static String EVENT_COMMENT_SEND = "5_11";
    /**
     * Image attachment codes 6_11 to 6_14 follow the same target order, info, program, feed,
     * topic, as the comment praise codes 6_1 to 6_8.
     */
    final static String EVENT_COMMENT_INFO_ADD_IMAGE="6_11";
    final static String EVENT_COMMENT_PROGRAM_ADD_IMAGE="6_12";
    final static String EVENT_COMMENT_FEED_ADD_IMAGE="6_13";
    final static String EVENT_COMMENT_TOPIC_ADD_IMAGE="6_14";


    final static String EVENT_VIEW_INFO = "2_1";
    final static String EVENT_SHARE_INFO = "2_2";
    /**
     * Channel suffixes 01 to 05 always mean Weibo, WeChat friend, WeChat feed, QQ friend and QQ
     * feed, in every share and invite group here: 2_2 plus 03 gives 2_203, and 3_8 plus 03 gives
     * 3_803.
     */
    final static String EVENT_SHARE_INFO_WEIBO = "2_201";// 	分享到新浪微博
    final static String EVENT_SHARE_INFO_WECHAT = "2_202";// 	分享给微信好友
    final static String EVENT_SHARE_INFO_WECHAT_FEED = "2_203";// 	分享到微信朋友圈
    final static String EVENT_SHARE_INFO_QQ = "2_204";// 	分享给QQ好友
    final static String EVENT_SHARE_INFO_QQ_FEED = "2_205";// 	分享到qq空间

    final static String EVENT_CLICK_ENCOURAGE_DAILY = "2_3";


    final static String EVENT_PLAN_COMPLETE = "3_4";
    /**
     * These zero-padded codes differ from 3_1 to 3_5 only as strings, so codes must be compared as
     * whole strings and never parsed as numbers.
     */
    final static String EVENT_PROGRAM_CLICK = "3_001";
    final static String EVENT_DISPOSE_CLICK = "3_002";
    final static String EVENT_PROGRAM_CLICK_HISTORY = "3_003";
    final static String EVENT_HISTORY_DISPOSE_CLICK = "3_005";
    final static String EVENT_HISTORY_PROGRAM_CLICK = "3_004";

    final static String EVENT_DAILY_JOIN = "3_3";
    /**
     * Extends EVENT_DAILY_JOIN's 3_3 with 01, the same two-digit extension the share groups use.
     */
    final static String EVENT_DAILY_JOIN_AFTER_PLAY = "3_301";
    final static String EVENT_DAILY_GIVEUP = "3_5";

    /**
     * Each playback group has start, finish and cancel codes; in this group and the daily one
     * below, cancel sits apart from the other two, at 3_12 and 3_11.
     */
    final static String EVENT_DISPOSE_VIDEO_PLAY_START = "3_6";
    final static String EVENT_DISPOSE_VIDEO_PLAY_FINISH = "3_7";
    final static String EVENT_DISPOSE_VIDEO_PLAY_CANCEL = "3_12";

    final static String EVENT_DAILY_VIDEO_PLAY_START = "3_1";
    final static String EVENT_DAILY_VIDEO_PLAY_FINISH = "3_2";
    final static String EVENT_DAILY_VIDEO_PLAY_CANCEL = "3_11";

    final static String EVENT_DAILY_SHARE = "3_8";
    final static String EVENT_DAILY_SHARE_WEIBO= "3_801";
    final static String EVENT_DAILY_SHARE_WECHAT= "3_802";
    final static String EVENT_DAILY_SHARE_WECHAT_FEED= "3_803";
    final static String EVENT_DAILY_SHARE_QQ= "3_804";
    final static String EVENT_DAILY_SHARE_QQ_FEED= "3_805";

    /**
     * The complete-share groups extend 3_9 and 3_10 with the channel suffixes, which gives the
     * dispose group four-digit tails such as 3_1001.
     */
    final static String EVENT_DAILY_VIDEO_COMPLETE_SHARE = "3_9";
    final static String EVENT_DAILY_VIDEO_COMPLETE_SHARE_WEIBO= "3_901";
    final static String EVENT_DAILY_VIDEO_COMPLETE_SHARE_WECHAT= "3_902";
    final static String EVENT_DAILY_VIDEO_COMPLETE_SHARE_WECHAT_FEED= "3_903";
    final static String EVENT_DAILY_VIDEO_COMPLETE_SHARE_QQ= "3_904";
    final static String EVENT_DAILY_VIDEO_COMPLETE_SHARE_QQ_FEED= "3_905";

    final static String EVENT_DISPOSE_VIDEO_COMPLETE_SHARE= "3_10";
    final static String EVENT_DISPOSE_VIDEO_COMPLETE_SHARE_WEIBO= "3_1001";
    final static String EVENT_DISPOSE_VIDEO_COMPLETE_SHARE_WECHAT= "3_1002";
    final static String EVENT_DISPOSE_VIDEO_COMPLETE_SHARE_WECHAT_FEED= "3_1003";
    final static String EVENT_DISPOSE_VIDEO_COMPLETE_SHARE_QQ= "3_1004";
    final static String EVENT_DISPOSE_VIDEO_COMPLETE_SHARE_QQ_FEED= "3_1005";

    /**
     * These belong to the 24_ block, along with the group, program follow, cover, preview and
     * detail codes below.
     */
    final static String EVENT_FEED_CLICK_PROGRAM = "24_19";
    final static String EVENT_FEED_CLICK_VIDEO = "24_20";


    /**
     * Like the 3_00x codes, these settings codes are zero-padded, while the invite codes extend
     * 4_7 with channel suffixes.
     */
    final static String EVENT_SETTING_CLICK_TO_PROFILE = "4_001";
    final static String EVENT_SETTING_CLICK_TO_TIMER = "4_002";
    final static String EVENT_SETTING_CLICK_TO_DOWNLOAD = "4_003";
    final static String EVENT_SETTING_CLICK_INVITE = "4_7";
    final static String EVENT_SETTING_CLICK_INVITE_WEIBO = "4_701";
    final static String EVENT_SETTING_CLICK_INVITE_WECHAT = "4_702";
    final static String EVENT_SETTING_CLICK_INVITE_WECHAT_FEED = "4_703";
    final static String EVENT_SETTING_CLICK_INVITE_QQ = "4_704";
    final static String EVENT_SETTING_CLICK_INVITE_QQ_FEED = "4_705";



    /**
     * In each comment praise pair, the cancel code takes the even number and the praise the odd
     * one below it, for example 6_2 and 6_1 for info.
     */
    final static String EVENT_CANCEL_PRAISE_INFO_COMEMNT = "6_2";
    final static String EVENT_PRAISE_INFO_COMEMNT = "6_1";
    final static String EVENT_CANCEL_PRAISE_PROGRAM_COMEMNT = "6_4";
    final static String EVENT_PRAISE_PROGRAM_COMEMNT = "6_3";
    final static String EVENT_CANCEL_PRAISE_FEED_COMEMNT = "6_6";
    final static String EVENT_PRAISE_FEED_COMEMNT = "6_5";
    final static String EVENT_CANCEL_PRAISE_TOPIC_COMEMNT = "6_8";
    final static String EVENT_PRAISE_TOPIC_COMEMNT = "6_7";


    /**
     * The only 7_ code in this interface.
     */
    final static String EVENT_CLICK_INFO_SEARCH = "7_1";

    /**
     * Group follow codes span two prefixes: 24_1 and 24_2 here, and 23_1 for the users list.
     */
    final static String EVENT_GROUP_MORE_FOLLOW_MASTER = "24_1";
    final static String EVENT_GROUP_MORE_FOLLOW_MEMEBER = "24_2";
    final static String EVENT_GROUP_USERS_FOLLOW = "23_1";

    /**
     * The 23_ codes run with no gaps from 23_1 to 23_7 across the group, single-video and video
     * library blocks.
     */
    final static String EVENT_PROGRAM_SINGLE_VIDEO = "23_2";
    final static String EVENT_PROGRAM_SINGLE_VIDEO_MORE= "23_3";


    /**
     * 看节目，视频库界面
     */
    final static String EVENT_VIDEO_LIB_SELECT_PART = "23_4";
    final static String EVENT_VIDEO_LIB_SELECT_TIME= "23_5";
    final static String EVENT_VIDEO_LIB_PLAY= "23_6";
    final static String EVENT_VIDEO_LIB_DOWNLOAD= "23_7";


    /**
     * 看节目，历史训练界面
     */
    final static String EVENT_VIDEO_HISTORY_PLAY_START= "3_22";
    /**
     * This block takes 3_21 for share and 3_22 to 3_24 for start, end and cancel; the category
     * block below repeats that layout at 3_25 to 3_28.
     */
    final static String EVENT_VIDEO_HISTORY_PLAY_END= "3_23";
    final static String EVENT_VIDEO_HISTORY_PLAY_CANCEL= "3_24";
    final static String EVENT_VIDEO_HISTORY_SHARE= "3_21";

    /**
     * 看节目，分类界面
     */
    final static String EVENT_VIDEO_PLAY_START= "3_26";
    final static String EVENT_VIDEO_PLAY_END= "3_27";
    final static String EVENT_VIDEO_PLAY_CANCEL= "3_28";
    final static String EVENT_VIDEO_SHARE= "3_25";

    /**
     * 看节目，节目预览界面
     */
    final static String EVENT_PROGRAM_PREVIEW_CLICK_PLAN= "24_10";
    /**
     * Preview codes use 24_9 to 24_12 and 24_16; the detail block below keeps the same PLAN, DYC,
     * DETAIL order at 24_13 to 24_15.
     */
    final static String EVENT_PROGRAM_PREVIEW_CLICK_DYC= "24_11";
    final static String EVENT_PROGRAM_PREVIEW_CLICK_DETAIL= "24_12";
    final static String EVENT_PROGRAM_PREVIEW_CLICK_COACH= "24_9";
    final static String EVENT_PROGRAM_PREVIEW_CLICK_COMMENT= "24_16";


    /**
     * 看节目，节目封面界面
     */

    final static String EVENT_PROFILE_CLICK_OLD= "24_8";
    /**
     * The cover codes 24_7 and 24_8 fall between the follow master pair and the preview codes.
     */
    final static String EVENT_PROFILE_CLICK_COACH= "24_7";


    /**
     * 看节目，节目详情界面
     */

    final static String EVENT_PROGRAM_DETAIL_CLICK_PLAN= "24_13";
    final static String EVENT_PROGRAM_DETAIL_CLICK_DYC= "24_14";
    final static String EVENT_PROGRAM_DETAIL_CLICK_DETAIL= "24_15";
    final static String EVENT_PROGRAM_DETAIL_CLICK_PRAISE= "24_18";
    final static String EVENT_PROGRAM_DETAIL_CLICK_COMMENT= "24_17";


    /**
     * Follow and cancel follow of the master take adjacent numbers, 24_5 and 24_6.
     */
    final static String EVENT_PROGRAM_FOLLOW_MASTER= "24_5";
    final static String EVENT_PROGRAM_CANCEL_FOLLOW_MASTER= "24_6";



}
