/*
 * Shows a month picked on the history chart in the history list: cached details for that month go
 * in at once, and a first-page query runs when nothing is cached, or the first time the current
 * month is picked with cached details.
 */
package com.valnovio.talrizo.module.history.all;

import com.talrizo.core.bean.UserMonthlyTrainingStatBean;
import com.talrizo.core.business.train.HistoryCache;
import com.talrizo.core.util.TimeUtils;

class MonthSelectChangeRunnable implements Runnable {
    final MonthlyChartListener listener;
    final UserMonthlyTrainingStatBean selected;

    MonthSelectChangeRunnable(MonthlyChartListener listener, UserMonthlyTrainingStatBean selected) {
        this.listener = listener;
        this.selected = selected;
    }

    @Override
    public void run() {
        // Skips a stale task: it acts only while the chart's selection is still this very object
        // (compared by identity), so a later pick wins.
        if (selected != null && listener.fragment.chartController.getSelect() == selected) {
            HistoryCache.PeriodDetails details = listener.monthly.getAll().getDetails().get(selected.getId());
            if (details != null) {
                listener.fragment.historyAdapter.setHistories(details.getDetails(), details.getPageIndex());
                listener.fragment.historyAdapter.notifyDataSetChanged();
                // The empty view follows the adapter's row count once the cached rows are set.
                listener.fragment.setNoResultVisibility(listener.fragment.historyAdapter.getRowCount() == 0);
            }
            // Query the first page when nothing is cached, or once for the current month
            Runnable queryRunnable = new QueryFirstPageRunnable(this);
            if (details == null) {
                queryRunnable.run();
            } else if (TimeUtils.isCurrentMonth(selected.getUpdateTime()) && !listener.fragment.currentMonthLoaded) {
                listener.fragment.currentMonthLoaded = true;
                queryRunnable.run();
            }
        }
    }
}
