/*
 * Runs after the list has scrolled to the top following a chart selection. If cached details
 * exist, it shows them at once. It then decides whether to fetch from the server: always when
 * nothing is cached, and once per fragment for today's cached data.
 */
package com.valnovio.talrizo.module.history.all;

import com.talrizo.core.bean.UserDailyTrainingStatBean;
import com.talrizo.core.business.train.HistoryCache;
import com.talrizo.core.util.TimeUtils;

class SelectChangeRunnable implements Runnable {

    final ChartDataListener listener;
    final UserDailyTrainingStatBean bean;

    SelectChangeRunnable(ChartDataListener listener, UserDailyTrainingStatBean bean) {
        this.listener = listener;
        this.bean = bean;
    }

    @Override
    public void run() {
        // The delayed run may arrive after the selection moved on or was cleared; it then does
        // nothing.
        if (bean == null || listener.fragment.chartController.getSelect() != bean) {
            return;
        }

        HistoryCache.PeriodDetails details = listener.daily.getAll().getDetails().get(bean.getId());
        if (details != null) {
            listener.fragment.historyAdapter.setHistories(details.getDetails(), details.getPageIndex());
            listener.fragment.historyAdapter.notifyDataSetChanged();
            listener.fragment.setNoResultVisibility(listener.fragment.historyAdapter.getRowCount() == 0);
        }

        final Runnable loadAllHistoryRunnable = new LoadAllHistoryRunnable(this);

        // A cached day other than today is shown from the cache only and is not refetched.
        if (details == null) {
            loadAllHistoryRunnable.run();
        } else if (TimeUtils.isToday(bean.getUpdateTime())) {
            // cached data for today is reloaded from the server only once
            if (!listener.fragment.historyLoaded) {
                // Set before the request starts, so a failed fetch is not retried on later
                // selections.
                listener.fragment.historyLoaded = true;
                loadAllHistoryRunnable.run();
            }
        }
    }
}
