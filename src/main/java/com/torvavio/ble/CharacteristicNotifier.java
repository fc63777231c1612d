/*
 * Runnable that hands the characteristic's value to the connection's listener, reading the value
 * when it runs rather than when it was built.
 */
package com.torvavio.ble;

import android.bluetooth.BluetoothGattCharacteristic;

class CharacteristicNotifier implements Runnable {
    final BleConnection device;
    final BluetoothGattCharacteristic characteristic;

    CharacteristicNotifier(BleConnection device, BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
        this.device = device;
    }

    @Override
    public void run() {
        // The field is read once so the null check and the call use the same listener.
        CharacteristicListener listener = device.listener;
        if (listener == null)
            return;
        listener.onValue(characteristic.getValue());
    }
}
