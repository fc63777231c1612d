/*
 * Runnable that calls registerApp on the share API held by a ShareTask, so the call can be posted
 * to the UI thread.
 */
package com.valnovio.talrizo.wbapi;

class RegisterAppTask implements Runnable {
    final ShareTask task;

    RegisterAppTask(ShareTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.shareApi.registerApp();
    }
}
