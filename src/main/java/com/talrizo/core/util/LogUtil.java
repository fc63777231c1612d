/*
 * Sends named analytics events through the Umeng MobclickAgent.
 */
package com.talrizo.core.util;

import android.content.Context;

import com.talrizo.core.app.ILogs;
import com.umeng.analytics.MobclickAgent;

public class LogUtil implements ILogs {

    public final static void logEvent(Context context, String eventId) {
        // If obtaining the application context throws, the given context is used instead.
        try {context = context.getApplicationContext();} catch (Exception e) {}
        MobclickAgent.onEvent(context, eventId);
    }


}
