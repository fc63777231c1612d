/*
 * Stand-in for the Bluetooth scale SDK whose helper classes the project holds in com.torvavio.ble (the SDK core
 * is not in the tree and no registry serves it). Only the members the project calls; written from the project's
 * callers (com.talrizo.yolanda.BleManager, the com.torvavio.ble helpers, the body and equipment screens).
 *
 * There is no radio: the one scale in range is described by settings (system properties) "stub.scale.mac"
 * (none in range when unset), "stub.scale.name", "stub.scale.model" and "stub.scale.rssi", and the measurement it
 * takes by "stub.scale.weight" (kg) and the optional "stub.scale.bodyFat" (percent). A scan reports that scale when
 * it passes the filters and ends after SCAN_WINDOW_MS with code 0 (found) or CODE_NO_DEVICE. A connection to it
 * reports onConnectStart and onConnected, then, when a weight is set, onUnsteadyWeight and onReceivedData with that
 * measurement; a connection to any other device fails with CODE_CONNECT_FAILED. Events arrive on the main looper.
 */
package com.torvavio.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class BleManager {
    static final long SCAN_WINDOW_MS = 10000;
    static final int CODE_NO_DEVICE = 2;
    static final int CODE_CONNECT_FAILED = 5;

    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    BluetoothAdapter adapter;
    final Scanner scanner = new Scanner();
    final Map<String, BleConnection> connections = new HashMap<String, BleConnection>();
    final BroadcastReceiver stateReceiver = new BluetoothStateReceiver(this);
    private boolean receiverRegistered;

    BleManager(Context context) {
        this.context = context;
    }

    /** The scale in range, from the settings; null when none is set. */
    static QNBleDevice scaleInRange() {
        String mac = System.getProperty("stub.scale.mac");
        if (mac == null || mac.trim().isEmpty()) return null;
        int rssi;
        try {
            rssi = Integer.parseInt(System.getProperty("stub.scale.rssi", "-60").trim());
        } catch (NumberFormatException e) {
            rssi = -60;
        }
        return new QNBleDevice(mac.trim(), System.getProperty("stub.scale.name", "Scale"),
                System.getProperty("stub.scale.model", "scale"), rssi, new byte[0]);
    }

    /** The measurement the scale takes, from the settings; null when no valid weight is set. */
    static QNData measurement() {
        try {
            float weight = Float.parseFloat(System.getProperty("stub.scale.weight", "").trim());
            if (!(weight > 0)) return null;
            QNData data = new QNData(weight);
            String fat = System.getProperty("stub.scale.bodyFat");
            if (fat != null) data.setFloatValue(QNData.TYPE_BODY_FAT_RATE, Float.parseFloat(fat.trim()));
            return data;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Looks for the scale in range, one scan at a time. */
    class Scanner {
        QNBleScanCallback callback;
        boolean found;
        private final Runnable endTask = new Runnable() {
            @Override
            public void run() {
                QNBleScanCallback cb = callback;
                callback = null;
                if (cb != null) cb.onCompete(found ? 0 : CODE_NO_DEVICE);
            }
        };

        boolean isScanning() {
            return callback != null;
        }

        void start(final String mac, final String name, final QNBleScanCallback cb) {
            stop();
            callback = cb;
            found = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    QNBleDevice scale = scaleInRange();
                    if (callback != cb || scale == null) return;
                    if (mac != null && !mac.equalsIgnoreCase(scale.getMac())) return;
                    if (name != null && !name.equals(scale.getDeviceName())) return;
                    found = true;
                    cb.onScan(scale);
                }
            });
            handler.postDelayed(endTask, SCAN_WINDOW_MS);
        }

        void stop() {
            callback = null;
            handler.removeCallbacks(endTask);
        }

        void onBluetoothDisabled(BluetoothAdapter adapter) {
            QNBleScanCallback cb = callback;
            stop();
            if (cb != null) cb.onCompete(7);
        }
    }

    void startScan(String mac, String name, QNBleScanCallback callback) {
        scanner.start(mac, name, callback);
    }

    void stopScan() {
        scanner.stop();
    }

    /** Scans, and connects to the first scale found. */
    void autoConnect(String userId, int height, int gender, Date birthday, QNBleCallback callback) {
        startScan(null, null, new StopScanConnectCallback(this, callback, userId, height, gender, birthday));
    }

    /**
     * The user's id, height, gender and birthday are what a real scale computes body values from; the stand-in
     * reports the measurement it is given.
     */
    void connectDevice(final QNBleDevice device, String userId, int height, int gender, Date birthday, final QNBleCallback callback) {
        if (device == null || callback == null) return;
        if (!receiverRegistered) {
            context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            receiverRegistered = true;
        }
        final BleConnection con = new BleConnection(device, callback);
        connections.put(device.getMac(), con);
        callback.onConnectStart(device);
        QNBleDevice scale = scaleInRange();
        if (scale == null || !scale.getMac().equalsIgnoreCase(device.getMac())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connections.remove(device.getMac());
                    callback.onCompete(CODE_CONNECT_FAILED);
                }
            });
            return;
        }
        handler.post(new ConnectNotifier(con));
        handler.post(new Runnable() {
            @Override
            public void run() {
                QNData data = measurement();
                QNBleCallback cb = con.callback;
                if (data == null || cb == null) return;
                cb.onUnsteadyWeight(device, data.getWeight());
                cb.onReceivedData(device, data);
            }
        });
    }
}
