package com.talrizo.core.util;

import java.util.Date;

/**
 * FormatUtil under the name some callers use.
 */
public class DateTimeUtil extends FormatUtil {

    public static String format(String pattern, Date date) {
        return format((CharSequence) pattern, date).toString();
    }

    public static String formatPace(long millisPerKm) {
        return formatSpeed(millisPerKm);
    }
}
