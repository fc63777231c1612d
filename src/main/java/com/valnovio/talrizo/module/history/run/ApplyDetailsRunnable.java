/*
 * Replaces the fragment's run list with a day's cached details and restores their page index. It
 * then refreshes the list and shows the no-result view when the adapter ends up empty;
 * RunChartListener posts it to the main thread.
 */
package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.business.train.HistoryCache;

class ApplyDetailsRunnable implements Runnable {
    final RunChartListener listener;
    final HistoryCache.PeriodDetails details;

    ApplyDetailsRunnable(RunChartListener listener, HistoryCache.PeriodDetails details) {
        this.listener = listener;
        this.details = details;
    }

    @Override
    public void run() {
        listener.fragment.adapter.setData(details.getDetails(), details.getPageIndex());
        listener.fragment.adapter.notifyDataSetChanged();
        listener.fragment.setNoResultVisibility(listener.fragment.adapter.getCount() == 0);
    }
}
