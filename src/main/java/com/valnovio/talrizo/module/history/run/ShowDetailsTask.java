/*
 * On the UI thread, replaces the month list with cached period details and their page index, then
 * shows the empty-result view when the list ends up empty.
 */
package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.business.train.HistoryCache;

class ShowDetailsTask implements Runnable {

    final ChartCallback chartCallback;
    final HistoryCache.PeriodDetails details;

    ShowDetailsTask(ChartCallback chartCallback, HistoryCache.PeriodDetails details) {
        this.chartCallback = chartCallback;
        this.details = details;
    }

    @Override
    public void run() {
        chartCallback.fragment.historyAdapter.setData(details.getDetails(), details.getPageIndex());
        chartCallback.fragment.historyAdapter.notifyDataSetChanged();
        chartCallback.fragment.setNoResultVisibility(chartCallback.fragment.historyAdapter.getCount() == 0);
    }
}
