/*
 * String keys for cached data, files and settings, each with a distinct value. Most are fixed keys
 * whose value matches the constant name. The prefix constants are joined with an identifier to
 * make one key per item, and a few prefix values, such as the blur and sticker ones, are short
 * lowercase strings rather than their names. Groups follow the area comments, though the keys
 * further down run without them.
 */
package com.talrizo.core.business;

public interface ICacheKey {

	// system
	public final static String KEY_FILE_SYSTEM_CONFIG = "KEY_FILE_SYSTEM_CONFIG";

	// response
	public final static String KEY_FILE_TOKEN = "KEY_FILE_TOKEN";

	// user
	public final static String KEY_FILE_CURRENT_USER = "KEY_FILE_CURRENT_USER";
	/**
	 * Several user lists, each cached under its own key apart from the current user's.
	 */
	public final static String KEY_FILE_USERS = "KEY_FILE_USERS";
	public final static String KEY_FILE_NEARBY_USERS = "KEY_FILE_NEARBY_USERS";
	public final static String KEY_FILE_GROUP_USERS = "KEY_FILE_GROUP_USERS";
	public final static String KEY_FILE_RECOMMEND_USERS = "KEY_FILE_RECOMMEND_USERS";

	// user state
	public final static String KEY_FILE_USER_STATE = "KEY_FILE_USER_STATE";
	public final static String KEY_FILE_ENCOURAGE = "KEY_FILE_ENCOURAGE";
	public final static String KEY_FILE_REQUESTS = "KEY_FILE_REQUESTS";
	public final static String KEY_FILE_USER_TRAIN_STATE = "KEY_FILE_USER_TRAIN_STATE";

	// video
	public final static String KEY_FILE_VIDEOS = "KEY_FILE_VIDEOS";
	public final static String KEY_FILE_RECOMMENDS = "KEY_FILE_RECOMMENDS";
	public final static String KEY_FILE_TOPIC_HOT = "KEY_FILE_TOPIC_HOT";

	// program
	public final static String KEY_FILE_TRAIN_HISTORIES = "KEY_FILE_TRAIN_HISTORIES";

	/**
	 * Program list, stats and training plan keys, placed after the train-history key.
	 */
	public final static String KEY_FILE_PROGRAM_LIST = "KEY_FILE_PROGRAM_LIST";
	public final static String KEY_FILE_PROGRAM_STATS = "KEY_FILE_PROGRAM_STATS";
	public final static String KEY_FILE_TRAINING_PLAN = "KEY_FILE_TRAINING_PLAN";

	public final static String KEY_FILE_DISPOSE_TRAIN = "KEY_FILE_DISPOSE_TRAIN";

	public final static String KEY_FILE_PRAISE_PROGRAM = "KEY_FILE_PRAISE_PROGRAM";
	public final static String KEY_FILE_STICKER_ITEMS = "KEY_FILE_STICKER_ITEMS";

	public static final String KEY_I_HAS_SCAN_NEW_PROGRAM = "KEY_I_HAS_SCAN_NEW_PROGRAM";
	public static final String KEY_FILE_NEWEST_PROGRAM_ID_SET = "KEY_FILE_NEWEST_PROGRAM_ID_SET";

	// message
	public final static String KEY_FILE_MESSAGE_LATEST_ID = "KEY_FILE_MESSAGE_LATEST_ID";

	// praise
	public static final String KEY_FILE_PRAISE_INFO = "KEY_FILE_PRAISE_INFO";

	/**
	 * Download info is split into three keys: common, video and image.
	 */
	public static final String KEY_FILE_DOWNLOAD_INFO_COMMON = "KEY_FILE_DOWNLOAD_INFO_COMMON";
	public static final String KEY_FILE_DOWNLOAD_INFO_VIDEO = "KEY_FILE_DOWNLOAD_INFO_VIDEO";
	public static final String KEY_FILE_DOWNLOAD_INFO_IMAGE = "KEY_FILE_DOWNLOAD_INFO_IMAGE";

	public static final String KEY_FILE_VIDEO_PLAY_STAT_HISTORY = "KEY_FILE_VIDEO_PLAY_STAT_HISTORY";
	public static final String KEY_FILE_DAILY_PLAY_STAT_HISTORY = "KEY_FILE_DAILY_PLAY_STAT_HISTORY";

	/**
	 * Its value is gauss_blur_, not the constant's name; anything appended follows the trailing
	 * underscore.
	 */
	public static final String KEYLM_FILE_GAUSS_BLUR_IMAGE_PREFIX = "gauss_blur_";

	/**
	 * The prefix value ends in an underscore after PRIFIX, so a suffix such as 12 gives
	 * KEYSR_S_COMMENT_PRIFIX_12.
	 */
	public static final String KEYSR_S_COMMENT_PRIFIX = "KEYSR_S_COMMENT_PRIFIX_";
	
	public final static String KEY_FILE_INFOS = "KEY_FILE_INFOS";
	
	public final static String KEY_FILE_INFO_FAVS = "KEY_FILE_INFO_FAVS";
	/**
	 * Added and removed favourites have keys of their own beside the full favourites key.
	 */
	public final static String KEY_FILE_INFO_FAVS_ADDED = "KEY_FILE_INFO_FAVS_ADDED";
	public final static String KEY_FILE_INFO_FAVS_REMOVED = "KEY_FILE_INFO_FAVS_REMOVED";
	
	public final static String KEY_FILE_INFO_HOT_KEYS = "KEY_FILE_INFO_HOT_KEYS";
	
	public final static String KEY_FILE_FEED = "KEY_FILE_FEED";
	public final static String KEY_FILE_INFO_FEED = "KEY_FILE_INFO_FEED";
	
	public final static String KEY_FILE_FEED_CONTENT_TITLE = "KEY_FILE_FEED_CONTENT_TITLE";
	public final static String KEY_FILE_FEED_HOT_KEYS = "KEY_FILE_FEED_HOT_KEYS";
	
	public static final String KEYSC_O_SINA_TOKEN_PREFIX = "KEYSC_O_SINA_TOKEN_";
	
	/**
	 * Prefix for per-item message keys; it also begins KEY_FILE_MESSAGE_LATEST_ID, so appending
	 * LATEST_ID would give that same key.
	 */
	public static final String KEY_FILE_MESSAGE_PRIFIX = "KEY_FILE_MESSAGE_";
	
	public static final String KEY_FILE_ALL_PARTAKE_TOPICS = "KEY_FILE_ALL_PARTAKE_TOPICS";
	
	/**
	 * Last-update-time keys exist for groups, hot topics and the video library.
	 */
	public static final String KEYSC_L_GROUP_LAST_UPDATE_TIME = "KEYSC_L_GROUP_LAST_UPDATE_TIME";
	public static final String KEY_FILE_GROUPS = "KEY_FILE_GROUPS";
	public static final String KEY_FILE_GROUPS_HOT = "KEY_FILE_GROUPS_HOT";
	public static final String KEY_FILE_GROUP_USER_JOIN = "KEY_FILE_GROUP_USER_JOIN";
	public static final String KEY_FILE_GROUP_TOPIC_JOIN = "KEY_FILE_GROUP_TOPIC_JOIN";
	public static final String KEY_FILE_GROUP_TOPIC_CACHE = "KEY_FILE_GROUP_TOPIC_CACHE";
	public static final String KEYSC_L_HOT_TOPIC_LAST_UPDATE_TIME = "KEYSC_L_HOT_TOPIC_LAST_UPDATE_TIME";
	
	public static final String KEYSR_S_TOPIC_COMMENT_TEMP_PRIFIX = "KEYSR_S_TOPIC_COMMENT_TEMP_";
	
	public static final String KEYSR_O_INFO_FAV_PREFIX = "KEYSR_O_INFO_FAV_";
	
	/**
	 * Ends in an underscore, unlike the small-round avatar prefix below.
	 */
	public static final String KEYLM_FILE_AVATAR_BLUE_PREFIX = "KEYLM_FILE_AVATAR_BLUE_";
	
	public static final String KEYSC_I_RECOMMEND_VIDEO_ID = "KEYSC_I_RECOMMEND_VIDEO_ID";
	public static final String KEYSC_L_VIDEO_LIBRARY_LAST_UPDATE_TIME = "KEYSC_L_VIDEO_LIBRARY_LAST_UPDATE_TIME";

	/**
	 * This prefix has no trailing separator: appending 7 gives
	 * KEYLM_FILE_AVATAR_SMALL_ROUND_PRIFIX7.
	 */
	public static final String KEYLM_FILE_AVATAR_SMALL_ROUND_PRIFIX = "KEYLM_FILE_AVATAR_SMALL_ROUND_PRIFIX";

	/**
	 * A short lowercase prefix like the blur one, so item keys built from it look unlike the other
	 * keys.
	 */
	public static final String KEYLM_FILE_FILTER_STICKER_PREFIX = "sticker_";
	public static final String KEYSC_L_TRAIN_LAST_NOTIFY_TIME_IN_PROGREAM = "KEYSC_L_TRAIN_LAST_NOTIFY_TIME_IN_PROGREAM";
	
	/**
	 * The sync-flag key and the client-id key are stored separately.
	 */
	public static final String KEYSC_S_PUCH_CLIENT_ID_HAS_SYNC = "KEYSC_S_PUCH_CLIENT_ID_HAS_SYNC";
	public static final String KEYSC_S_PUSH_CLIENT_ID = "KEYSC_S_PUSH_CLIENT_ID";
}
