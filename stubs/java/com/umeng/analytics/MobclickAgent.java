/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), an analytics service. Maven Central serves its jar
 * (com.umeng.umsdk:analytics), but the part it runs on (com.umeng.umsdk:common) fails the JVM's bytecode verifier
 * (branch targets without stack map frames), so it can't run on this host. Only the member the project calls
 * (com.talrizo.core.util.LogUtil): there is no analytics server, and an event is sent nowhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }
}
