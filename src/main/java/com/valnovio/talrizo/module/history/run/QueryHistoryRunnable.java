/*
 * Requests page 0 of the selected day's run history at 20 items per page. HistoryResponseCallback
 * carries this runnable so the result can be checked against the selection.
 */
package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.business.train.TrainManager;

class QueryHistoryRunnable implements Runnable {
    final SelectRunnable selectRunnable;
    QueryHistoryRunnable(SelectRunnable selectRunnable) {
        this.selectRunnable = selectRunnable;
    }

    @Override
    public void run() {
        TrainManager.getInstance().queryRunTrainingHistoryDay(selectRunnable.listener.fragment.getContext(), 0, 20, selectRunnable.select, new HistoryResponseCallback(this));

    }
}
