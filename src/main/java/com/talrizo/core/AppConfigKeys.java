package com.talrizo.core;

/**
 * Strings of core, handed on from R.
 */
public final class AppConfigKeys {
    public static final int appConfigVersionName = R.string.appConfigVersionName;
    public static final int just_now = R.string.just_now;
    public static final int sdcard_not_exist = R.string.sdcard_not_exist;
    public static final int unknown_time = R.string.unknown_time;
    public static final int x_day_ago_suffix = R.string.x_day_ago_suffix;
    public static final int x_hour_ago_suffix = R.string.x_hour_ago_suffix;
    public static final int x_minute_ago_suffix = R.string.x_minute_ago_suffix;
}
