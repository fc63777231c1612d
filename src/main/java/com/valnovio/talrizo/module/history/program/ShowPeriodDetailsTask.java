/*
 * Replaces the month list on the UI thread with cached period details while the chart scrolls. It
 * resumes at their stored page index and toggles the no-result view when the adapter has no rows.
 */
package com.valnovio.talrizo.module.history.program;

import com.talrizo.core.business.train.HistoryCache;

class ShowPeriodDetailsTask implements Runnable  {
    final MonthlyChartListener listener;
    final HistoryCache.PeriodDetails periodDetails;

    ShowPeriodDetailsTask(MonthlyChartListener listener, HistoryCache.PeriodDetails periodDetails) {
        this.listener = listener;
        this.periodDetails = periodDetails;
    }

    @Override
    public void run() {
        listener.fragment.adapter.setHistories(periodDetails.getDetails(), periodDetails.getPageIndex());
        listener.fragment.adapter.notifyDataSetChanged();
        listener.fragment.setNoResultVisibility(listener.fragment.adapter.getRowCount() == 0);
    }
}
