/*
 * Scan callback that starts a connection to each device the scan reports, passing on the stored
 * MAC, height, gender and birthday along with the wrapped callback. The scan's completion status
 * is forwarded to that callback unchanged.
 */
package com.torvavio.ble;

import java.util.Date;

// 扫描到设备则连接回调
class ConnectOnScanCallback implements QNBleScanCallback {
    final BleManager manager;
    final QNBleCallback callback;
    final String mac;
    final int height, gender;
    final Date birthday;

    ConnectOnScanCallback(BleManager manager, QNBleCallback callback, String mac, int height, int gender, Date birthday) {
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
        // Scanning is not stopped here, so every device that is reported starts its own connect
        // attempt.
        manager.connectDevice(device, mac, height, gender, birthday, callback);
    }
}
