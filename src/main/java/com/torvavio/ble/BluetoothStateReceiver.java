/*
 * Reacts to a broadcast by checking whether the Bluetooth adapter is off. If it is off, it tells
 * the manager's scanner and reports status 7 to every non-null connection callback in the
 * manager's map. The adapter is cached on the shared manager, so other users of that field can use
 * the one fetched here.
 */
package com.torvavio.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

// 监听Adapter 状态改变,当ble关闭时通知所有连接的回调
class BluetoothStateReceiver extends BroadcastReceiver {
    final BleManager manager;

    BluetoothStateReceiver(BleManager manager) {
        this.manager = manager;
    }

    @TargetApi(18)
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < 18)
            return;
        // The shared adapter is filled lazily, and it can still be null afterwards, so a second
        // check follows.
        if (manager.adapter == null) {
            BluetoothManager bm = (BluetoothManager) manager.context.getSystemService(Context.BLUETOOTH_SERVICE);
            manager.adapter = bm.getAdapter();
        }
        if (manager.adapter == null)
            return;
        if (!manager.adapter.isEnabled()) {
            manager.scanner.onBluetoothDisabled(manager.adapter);
            for (BleConnection con : manager.connections.values()) {
                if (con == null || con.callback == null)
                    continue;
                con.callback.onCompete(7);
            }
        }
    }
}
