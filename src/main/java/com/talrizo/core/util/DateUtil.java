package com.talrizo.core.util;

import android.content.Context;

import java.util.Date;

/**
 * FormatUtil under the name some callers use.
 */
public class DateUtil extends FormatUtil {

    public static String format(String pattern, Date date) {
        return format((CharSequence) pattern, date).toString();
    }

    /** "M月d日" of the time. */
    public static String formatDay(Context context, long time) {
        return format("M月d日", time).toString();
    }

    public static boolean isThisMonth(Date date) {
        return date != null && isCurrentMonth(date);
    }
}
