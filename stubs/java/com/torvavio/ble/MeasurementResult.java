/*
 * Stand-in for the Bluetooth scale SDK whose helper classes the project holds in com.torvavio.ble (the SDK core
 * is not in the tree and no registry serves it). Only the members the project calls; written from the project's
 * callers (com.talrizo.yolanda.BleManager, the com.torvavio.ble helpers, the body and equipment screens).
 */
package com.torvavio.ble;

import android.content.Context;

/**
 * The analysis of a measurement (status 4 when complete), saved in the shared preferences "qn_measurement".
 */
class MeasurementResult {
    int status;
    int bodyAge;
    int sinew;
    int bodyShape;
    int fatFreeWeight;

    boolean hasResult() {
        return status == 4;
    }

    void save(Context context) {
        context.getSharedPreferences("qn_measurement", Context.MODE_PRIVATE).edit()
                .putInt("status", status).putInt("bodyAge", bodyAge).putInt("sinew", sinew)
                .putInt("bodyShape", bodyShape).putInt("fatFreeWeight", fatFreeWeight).apply();
    }
}
