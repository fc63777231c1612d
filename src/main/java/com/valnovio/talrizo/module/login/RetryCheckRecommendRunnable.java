/*
 * Retry action that re-runs checkRecommendObj with the runnable held by the failed callback.
 */
package com.valnovio.talrizo.module.login;

class RetryCheckRecommendRunnable implements Runnable {
    final RecommendQueryCallback callback;

    RetryCheckRecommendRunnable(RecommendQueryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.checkRecommendObj(callback.runnable);
    }
}
