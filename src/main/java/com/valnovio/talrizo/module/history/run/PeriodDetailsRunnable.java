/*
 * Replaces the fragment's history list with a week's cached rows and saved page index, then shows
 * the no-result view if the list is empty. WeeklyChartListener posts it when the chart scrolls
 * onto a week that has cached data.
 */
package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.business.train.HistoryCache;

class PeriodDetailsRunnable implements Runnable{
    final WeeklyChartListener listener;
    final HistoryCache.PeriodDetails details;

    PeriodDetailsRunnable(
            WeeklyChartListener listener,
            HistoryCache.PeriodDetails details) {
        this.listener = listener;
        this.details = details;
    }

    @Override
    public void run() {
        listener.fragment.historyAdapter.setData(details.getDetails(), details.getPageIndex());
        listener.fragment.historyAdapter.notifyDataSetChanged();
        listener.fragment.setNoResultVisibility(listener.fragment.historyAdapter.getCount() == 0);
    }
}
