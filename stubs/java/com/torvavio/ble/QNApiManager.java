/*
 * Stand-in for the Bluetooth scale SDK whose helper classes the project holds in com.torvavio.ble (the SDK core
 * is not in the tree and no registry serves it). Only the members the project calls; written from the project's
 * callers (com.talrizo.yolanda.BleManager, the com.torvavio.ble helpers, the body and equipment screens).
 */
package com.torvavio.ble;

import android.content.Context;

public final class QNApiManager {
    private static QNBleApi api;

    private QNApiManager() {
    }

    /** One api per application context. */
    public static synchronized QNBleApi getApi(Context context) {
        if (api == null || api.manager.context != context) {
            api = new QNBleApi(context);
        }
        return api;
    }
}
