/*
 * Runnable that reports the device as disconnected and then clears the callback, so any later run
 * reports nothing.
 */
package com.torvavio.ble;

class DisconnectNotifier implements Runnable {
    final BleConnection device;

    DisconnectNotifier(BleConnection device) {
        this.device = device;
    }

    @Override
    public void run() {
        if (device.callback == null)
            return;
        device.callback.onDisconnected(device.device);
        device.callback = null;
    }
}
