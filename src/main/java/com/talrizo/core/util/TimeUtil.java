package com.talrizo.core.util;

import java.math.BigDecimal;

/**
 * FormatUtil under the name some callers use.
 */
public class TimeUtil extends FormatUtil {

    public static String formatAmount(BigDecimal amount) {
        return formatPrice(amount);
    }
}
