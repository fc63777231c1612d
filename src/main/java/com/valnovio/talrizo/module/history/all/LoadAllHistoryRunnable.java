/*
 * Fetches page 0 of the selected day's history and routes the reply through HistoryPageCallback.
 */
package com.valnovio.talrizo.module.history.all;

import com.talrizo.core.business.train.TrainManager;

class LoadAllHistoryRunnable implements Runnable {

    final SelectChangeRunnable owner;

    LoadAllHistoryRunnable(SelectChangeRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Page size 20 is written here directly rather than read from the fragment's pageSize.
        TrainManager.getInstance().queryAllTrainingHistoryDay(owner.listener.fragment.getContext(), 0, 20, owner.bean, new HistoryPageCallback(this));
    }
}
