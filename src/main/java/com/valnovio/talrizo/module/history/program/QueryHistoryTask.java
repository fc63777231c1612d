/*
 * Starts the network query for page 0 of up to 20 history records of the selected month, answered
 * by HistoryQueryCallback.
 */
package com.valnovio.talrizo.module.history.program;

import com.talrizo.core.business.train.TrainManager;

class QueryHistoryTask implements Runnable {
    final SelectChangeTask selectChange;
    QueryHistoryTask(final SelectChangeTask selectChange) {
        this.selectChange = selectChange;
    }
    @Override
    public void run() {
        TrainManager.getInstance().queryVideoTrainingHistoryMonth(selectChange.listener.fragment.getContext(), 0, 20, selectChange.bean, new HistoryQueryCallback(this));
    }
}
