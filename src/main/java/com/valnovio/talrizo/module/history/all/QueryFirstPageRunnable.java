package com.valnovio.talrizo.module.history.all;

import com.talrizo.core.business.train.TrainManager;

/**
 * Requests page 0, 20 sessions, for the month held by the MonthSelectChangeRunnable that created it.
 */
class QueryFirstPageRunnable implements Runnable {
    final MonthSelectChangeRunnable selectRunnable;

    QueryFirstPageRunnable(MonthSelectChangeRunnable selectRunnable) {
        this.selectRunnable = selectRunnable;
    }

    @Override
    public void run() {
        TrainManager.getInstance().queryAllTrainingHistoryMonth(selectRunnable.listener.fragment.getContext(), 0, 20, selectRunnable.selected, new FirstPageCallback(this));
    }
}
