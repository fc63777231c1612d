/*
 * Receives scale callbacks for BodyMeasurementsActivity and moves each handled event onto the UI
 * thread by wrapping it in a small runnable that keeps a reference to this callback. Connect
 * start, completion status and stored data are received but ignored.
 */
package com.valnovio.talrizo.module.body;

import com.talrizo.core.thread.MainThreadUtil;
import com.torvavio.ble.QNBleDevice;
import com.torvavio.ble.QNData;

import java.util.List;

class BleCallbackImpl extends BodyMeasurementsActivity.BleCallbackBase {
    final BodyMeasurementsActivity activity;

    BleCallbackImpl(BodyMeasurementsActivity activity) {
        // BleCallbackBase is a non-static inner class of the activity, so its superclass
        // constructor has to be called with the enclosing activity as the qualifier.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onConnectStart(QNBleDevice device) {
    }

    @Override
    public void onConnected(QNBleDevice device) {
        MainThreadUtil.runOnUiThread(new ConnectedRunnable(this));
    }

    @Override
    public void onDisconnected(QNBleDevice device) {
        MainThreadUtil.runOnUiThread(new DisconnectedRunnable(this));
    }

    @Override
    public void onReceivedData(QNBleDevice device, QNData data) {
        MainThreadUtil.runOnUiThread(new ReceivedDataRunnable(this, data));
    }

    @Override
    public void onCompete(int status) {
    }

    @Override
    public void onReceivedStoreData(QNBleDevice device, List<QNData> data) {
    }

    @Override
    public void onUnsteadyWeight(QNBleDevice device, float weight) {
        MainThreadUtil.runOnUiThread(new UnsteadyWeightRunnable(this, weight));
    }
}
