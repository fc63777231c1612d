/*
 * Stand-in for the Bluetooth scale SDK whose helper classes the project holds in com.torvavio.ble (the SDK core
 * is not in the tree and no registry serves it). Only the members the project calls; written from the project's
 * callers (com.talrizo.yolanda.BleManager, the com.torvavio.ble helpers, the body and equipment screens).
 */
package com.torvavio.ble;

import java.util.List;

/** Events of a connection to a scale. */
public interface QNBleCallback extends QNResultCallback {
    void onConnectStart(QNBleDevice device);

    void onConnected(QNBleDevice device);

    void onDisconnected(QNBleDevice device);

    /** A weight that is still changing (the user is stepping on). */
    void onUnsteadyWeight(QNBleDevice device, float weight);

    /** The final measurement. */
    void onReceivedData(QNBleDevice device, QNData data);

    /** Measurements the scale stored while no phone was connected. */
    void onReceivedStoreData(QNBleDevice device, List<QNData> dataList);
}
