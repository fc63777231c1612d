/*
 * Shows one month's cached history details in the list: replaces the adapter rows with them and
 * their page index, redraws, and shows the no-result view when no rows remain.
 */
package com.valnovio.talrizo.module.history.all;

import com.talrizo.core.business.train.HistoryCache;

class ApplyDetailsRunnable implements Runnable {
    final MonthlyChartListener listener;
    final HistoryCache.PeriodDetails details;

    ApplyDetailsRunnable(MonthlyChartListener listener, HistoryCache.PeriodDetails details) {
        this.listener = listener;
        this.details = details;
    }

    @Override
    public void run() {
        listener.fragment.historyAdapter.setHistories(details.getDetails(), details.getPageIndex());
        listener.fragment.historyAdapter.notifyDataSetChanged();
        listener.fragment.setNoResultVisibility(listener.fragment.historyAdapter.getRowCount() == 0);
    }
}
