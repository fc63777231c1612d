package com.talrizo.core.util;

/**
 * FormatUtil under the name some callers use.
 */
public class NumberUtil extends FormatUtil {

    public static String formatDecimal(double value, int decimals) {
        return formatNumberWithDecimal(value, decimals);
    }
}
