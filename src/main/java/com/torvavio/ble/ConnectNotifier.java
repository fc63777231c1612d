/*
 * Runnable that reports the connection's device to its callback as connected, and skips this when
 * no callback is set.
 */
package com.torvavio.ble;

class ConnectNotifier implements Runnable {
    final BleConnection device;

    ConnectNotifier(BleConnection device) {
        this.device = device;
    }

    @Override
    public void run() {
        if(device.callback==null)
            return;
        device.callback.onConnected(device.device);
    }
}
