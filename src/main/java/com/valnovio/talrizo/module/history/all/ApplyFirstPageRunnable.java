/*
 * Applies a fetched first page of training history to the list on the UI thread, but only if the
 * chart's selected month is still the one the query was made for.
 */
package com.valnovio.talrizo.module.history.all;

import com.talrizo.core.bean.BaseUserTrainingStatBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;

class ApplyFirstPageRunnable implements Runnable {
    final FirstPageCallback callback;
    final UserTrainingHistoryPageResponseBean bean;

    ApplyFirstPageRunnable(FirstPageCallback callback, UserTrainingHistoryPageResponseBean bean) {
        this.callback = callback;
        this.bean = bean;
    }

    @Override
    public void run() {
        BaseUserTrainingStatBean cur = callback.queryRunnable.selectRunnable.listener.fragment.chartController.getSelect();
        // Compared by reference, so a response for a month the user has since left is dropped;
        // rows start at page index 0 to match the page requested.
        if (cur == callback.queryRunnable.selectRunnable.selected) {
            callback.queryRunnable.selectRunnable.listener.fragment.historyAdapter.setHistories(bean.getData(), 0);
            callback.queryRunnable.selectRunnable.listener.fragment.historyAdapter.notifyDataSetChanged();
            callback.queryRunnable.selectRunnable.listener.fragment.setNoResultVisibility(callback.queryRunnable.selectRunnable.listener.fragment.historyAdapter.getRowCount() == 0);
        }
    }
}
