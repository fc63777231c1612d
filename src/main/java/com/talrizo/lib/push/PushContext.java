/*
 * Holds only constants: integer codes naming what a push targets, and short string keys for fields
 * of a push payload.
 */
package com.talrizo.lib.push;

public class PushContext {

	/**
	 * Codes are not contiguous: after 0 the numbering jumps to 3, and 1, 2 and 4 are unused.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_OPEN_URL = 3;
	public static final int TYPE_IM = 5;
	public static final int TYPE_INFO_DETAIL = 6;
	public static final int TYPE_MESSAGE_CENTER = 7;
	public static final int TYPE_PROGRAM_LIST = 8;
	public static final int TYPE_PROGRAM_DETAIL = 9;
	public static final int TYPE_USER_PROFILE = 10;
	public static final int TYPE_GROUP_HOME = 11;
	public static final int TYPE_GROUP_DETAIL = 12;
	public static final int TYPE_TOPIC_DETAIL = 13;
	public static final int TYPE_TIMER_HOME = 14;
	public static final int TYPE_FEED_DETAIL = 15;

	/**
	 * Keys are one to three characters long; the TYPE_ codes above are integers, not these
	 * strings.
	 */
	public static final String KEY_TYPE = "t";
	public static final String KEY_RECEIVER = "r";
	public static final String KEY_SENDER = "s";
	public static final String KEY_REFER_ID = "rid";
	public static final String KEY_URL = "u";

}
