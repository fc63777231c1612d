/*
 * Shows a cached day's history details in the fragment's list on the UI thread.
 */
package com.valnovio.talrizo.module.history.all;

import com.talrizo.core.business.train.HistoryCache;

class ShowPeriodRunnable implements Runnable {

    final ChartDataListener listener;

    final HistoryCache.PeriodDetails details;

    ShowPeriodRunnable(ChartDataListener listener, HistoryCache.PeriodDetails details) {
        this.listener = listener;
        this.details = details;
    }

    @Override
    public void run() {
        listener.fragment.historyAdapter.setHistories(details.getDetails(), details.getPageIndex());
        listener.fragment.historyAdapter.notifyDataSetChanged();
        // Shows the empty-result view when the replaced list has no rows.
        listener.fragment.setNoResultVisibility(listener.fragment.historyAdapter.getRowCount() == 0);
    }
}
