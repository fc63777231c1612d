/*
 * Checks FormatUtil output for voice prompts, where numbers become spoken Chinese words. It also
 * checks display output: prices without trailing zeros and masked mobile numbers.
 */
package com.talrizo.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilTest {

    @Test
    public void spokenNumbersForVoicePrompts() {
        assertEquals("十二", FormatUtil.numToChinese(12));
        // A zero inside a number is spoken, as in 105.
        assertEquals("一百零五", FormatUtil.numToChinese(105));
        assertEquals("五点二", FormatUtil.numToChinese(5.2f));
        assertEquals("零", FormatUtil.numToChinese(0));
    }

    @Test
    public void pricesAndMasks() {
        assertEquals("12.5", FormatUtil.formatPrice(new java.math.BigDecimal("12.50")));
        // Trailing zeros are removed for both argument types, so "12.50" becomes "12.5" and
        // "12.00" becomes "12".
        assertEquals("12", FormatUtil.formatPrice("12.00"));
        // Of the eleven digits, the middle four become stars.
        assertEquals("138****5678", FormatUtil.encryptMobile("13812345678"));
    }
}
