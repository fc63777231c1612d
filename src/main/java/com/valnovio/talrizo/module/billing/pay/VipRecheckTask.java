/*
 * Runs one delayed recheck by calling the activity's checkVip with one fewer retry.
 */
package com.valnovio.talrizo.module.billing.pay;

class VipRecheckTask implements Runnable {

    final VipCheckCallback callback;

    VipRecheckTask(VipCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.checkVip(callback.retries - 1);
    }

}
