package com.talrizo.core.util;

/**
 * FormatUtil under the name some callers use.
 */
public class TimeFormatUtil extends FormatUtil {

    public static String formatPace(long millisPerKm) {
        return formatSpeed(millisPerKm);
    }
}
