/*
 * Requests the first page of run history, index 0 with 20 rows, for the week held by its
 * SelectedWeekRunnable, and hands the reply to WeekHistoryCallback, which reaches that week and
 * fragment back through this object.
 */
package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.business.train.TrainManager;

class QueryWeekHistoryRunnable implements Runnable {

    final SelectedWeekRunnable selectedRunnable;

    QueryWeekHistoryRunnable(
            SelectedWeekRunnable selectedRunnable) {
        this.selectedRunnable = selectedRunnable;
    }

    @Override
    public void run() {
        TrainManager.getInstance().queryRunTrainingHistoryWeek(selectedRunnable.listener.fragment.getContext(), 0, 20, selectedRunnable.bean, new WeekHistoryCallback(this));
    }

}
