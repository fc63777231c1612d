/*
 * Stand-in for the Bluetooth scale SDK whose helper classes the project holds in com.torvavio.ble (the SDK core
 * is not in the tree and no registry serves it). Only the members the project calls; written from the project's
 * callers (com.talrizo.yolanda.BleManager, the com.torvavio.ble helpers, the body and equipment screens).
 */
package com.torvavio.ble.utils;

import android.util.Log;

public final class QNLog {
    private QNLog() {
    }

    public static void log(String title, String text) {
        Log.d("QNLog", title + text);
    }
}
