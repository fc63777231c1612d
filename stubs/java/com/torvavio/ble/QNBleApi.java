/*
 * Stand-in for the Bluetooth scale SDK whose helper classes the project holds in com.torvavio.ble (the SDK core
 * is not in the tree and no registry serves it). Only the members the project calls; written from the project's
 * callers (com.talrizo.yolanda.BleManager, the com.torvavio.ble helpers, the body and equipment screens).
 * Scanning and connecting are done by the stand-in BleManager of this package.
 */
package com.torvavio.ble;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;

public class QNBleApi {
    /** What initSDK reports: the stand-in has no vendor server to verify an app id with. */
    public static final int CODE_NOT_VERIFIED = 9;

    final BleManager manager;

    QNBleApi(Context context) {
        manager = new BleManager(context);
    }

    /** Verifies nothing and reports CODE_NOT_VERIFIED; scanning and connecting do not depend on it. */
    public void initSDK(String appId, boolean debug, final QNResultCallback callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompete(CODE_NOT_VERIFIED);
            }
        });
    }

    public boolean isScanning() {
        return manager.scanner.isScanning();
    }

    public void startLeScan(String mac, String name, QNBleScanCallback callback) {
        manager.startScan(mac, name, callback);
    }

    public void stopScan() {
        manager.stopScan();
    }

    public void autoConnect(String userId, int height, int gender, Date birthday, QNBleCallback callback) {
        manager.autoConnect(userId, height, gender, birthday, callback);
    }

    public void connectDevice(QNBleDevice device, String userId, int height, int gender, Date birthday, QNBleCallback callback) {
        manager.connectDevice(device, userId, height, gender, birthday, callback);
    }
}
