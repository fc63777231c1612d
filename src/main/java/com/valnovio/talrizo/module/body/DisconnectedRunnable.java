/*
 * Hides the auto-weight strip after the scale disconnects, then runs the callback's pendingAction,
 * which checkBluetoothDevice sets to reconnect to the bound scale.
 */
package com.valnovio.talrizo.module.body;

import android.view.View;

class DisconnectedRunnable implements Runnable {
    final BleCallbackImpl callback;

    DisconnectedRunnable(BleCallbackImpl callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.autoWeightHolder.progressContainer.setVisibility(View.GONE);

        Runnable action = callback.pendingAction;
        if (action!=null)
            action.run();
    }

}
