/*
 * Scan callback that stops the scan when a device is reported and then connects to that device
 * with the stored MAC, height, gender, birthday and callback. The scan's completion status passes
 * straight to that callback.
 */
package com.torvavio.ble;

import java.util.Date;

// 停止扫描并连接回调
class StopScanConnectCallback implements QNBleScanCallback {
    final BleManager manager;
    final QNBleCallback callback;
    final String mac;
    final int height, gender;
    final Date birthday;

    StopScanConnectCallback(BleManager manager, QNBleCallback callback, String mac, int height, int gender, Date birthday) {
        this.manager = manager;
        this.callback = callback;
        this.mac = mac;
        this.height = height;
        this.gender = gender;
        this.birthday = birthday;
    }

    @Override
    public void onCompete(int status) {
        callback.onCompete(status);
    }

    @Override
    public void onScan(QNBleDevice device) {
        // The scan is stopped before the connect call, unlike the scan-and-connect variant that
        // keeps scanning.
        manager.stopScan();
        manager.connectDevice(device, mac, height, gender, birthday, callback);
    }
}
