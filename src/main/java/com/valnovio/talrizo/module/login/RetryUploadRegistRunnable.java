/*
 * Retry action that repeats the profile upload by calling uploadRegistContext with the failed
 * callback's continuation.
 */
package com.valnovio.talrizo.module.login;

class RetryUploadRegistRunnable implements Runnable {

    final UploadRegistCallback callback;

    RetryUploadRegistRunnable(UploadRegistCallback uploadRegistCallback) {
        this.callback = uploadRegistCallback;
    }

    @Override
    public void run() {
        callback.activity.uploadRegistContext(callback.runnable);

    }
}
