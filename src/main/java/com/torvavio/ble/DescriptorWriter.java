/*
 * Runnable that issues a GATT descriptor write when it runs, so the write can be queued and done
 * later. The boolean result of writeDescriptor is discarded.
 */
package com.torvavio.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

class DescriptorWriter implements Runnable {
    final BleConnection device;
    final BluetoothGatt gatt;
    final BluetoothGattDescriptor descriptor;

    DescriptorWriter(BleConnection device, BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
        this.device = device;
        this.gatt = gatt;
        this.descriptor = descriptor;
    }

    @Override
    public void run() {
        gatt.writeDescriptor(descriptor);
    }
}
