/*
 * Retry action that repeats the label upload by calling uploadUserTrainLabel with the failed
 * callback's continuation.
 */
package com.valnovio.talrizo.module.login;

class RetryUploadTrainLabelRunnable implements Runnable {

    final UploadTrainLabelCallback callback;

    RetryUploadTrainLabelRunnable(UploadTrainLabelCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.uploadUserTrainLabel(callback.runnable);
    }
}
