/*
 * Retry action that re-runs startRecommendProgram with the continuation held by the failed join
 * callback.
 */
package com.valnovio.talrizo.module.login;

class RetryProgramJoinRunnable implements Runnable {
    final ProgramJoinCallback callback;

    RetryProgramJoinRunnable(ProgramJoinCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.startRecommendProgram(callback.runnable);
    }
}
