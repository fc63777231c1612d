/*
 * Requests page 0, with 20 items, of run history for the month held by SelectTask, and sends the
 * reply to HistoryPageCallback.
 */
package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.business.train.TrainManager;

class QueryHistoryTask implements Runnable {

    final SelectTask selectTask;

    QueryHistoryTask(SelectTask selectTask) {
        this.selectTask = selectTask;
    }

    @Override
    public void run() {
        TrainManager.getInstance().queryRunTrainingHistoryMonth(selectTask.chartCallback.fragment.getContext(), 0, 20, selectTask.bean,  new HistoryPageCallback(this));
    }
}
