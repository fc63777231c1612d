/*
 * Holds one filter query's criteria, session id and callback; running it only hands a FilterTask
 * to BackgroundExecutor's multi-thread queue, so filtering never runs on the caller's thread,
 * which may be a network callback.
 */
package com.valnovio.talrizo.module.movement.square;

import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.BackgroundExecutor;

class QueryTask implements Runnable {
    final SquareFreeActivity activity;
    /**
     * The null criteria mean no limit for that field, as FeedMatcher reads them.
     */
    final String part;
    final Integer minSeconds;
    final Integer maxSeconds;
    final Integer difficulty;
    final int sessionId;
    final ActionTask.ResultCallback callback;

    QueryTask(SquareFreeActivity activity, String part, Integer minSeconds, Integer maxSeconds, Integer difficulty, int sessionId, ActionTask.ResultCallback callback) {
        this.activity = activity;
        this.part = part;
        this.minSeconds = minSeconds;
        this.maxSeconds = maxSeconds;
        this.difficulty = difficulty;
        this.sessionId = sessionId;
        this.callback = callback;
    }

    @Override
    public void run() {
        FilterTask filterTask = new FilterTask(this);
        BackgroundExecutor.runOnMultiThreadQueue(filterTask);
    }
}
