package com.talrizo.core.util;

import android.content.Context;

/**
 * Density conversion through ViewUtil.dipToPx.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dip) {
        return ViewUtil.dipToPx(context, dip);
    }

    public static int dipToPx(Context context, float dip) {
        return ViewUtil.dipToPx(context, dip);
    }
}
