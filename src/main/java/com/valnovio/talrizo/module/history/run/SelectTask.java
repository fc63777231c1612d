/*
 * Shows a newly selected month's list from the history cache and decides whether to fetch its
 * first page from the server.
 */
package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.bean.UserMonthlyTrainingStatBean;
import com.talrizo.core.business.train.HistoryCache;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.TimeUtils;

class SelectTask implements Runnable {

    final ChartCallback chartCallback;
    final UserMonthlyTrainingStatBean bean;

    SelectTask(ChartCallback chartCallback, UserMonthlyTrainingStatBean bean) {
        this.chartCallback = chartCallback;
        this.bean = bean;
    }

    @Override
    public void run() {
        // It runs after the scroll delay, so it quits if the selection changed since the task was
        // created.
        if (bean == null || chartCallback.fragment.monthSelection.getSelect() != bean) {
            return;
        }

        HistoryCache.PeriodDetails pd = chartCallback.monthly.getRun().getDetails().get(bean.getId());
        if (pd != null) {
            // Cached details appear at once, with their saved page index, before any fetch.
            chartCallback.fragment.historyAdapter.setData(pd.getDetails(), pd.getPageIndex());
            chartCallback.fragment.historyAdapter.notifyDataSetChanged();
            chartCallback.fragment.setNoResultVisibility(chartCallback.fragment.historyAdapter.getCount() == 0);
        }

        Runnable runnable = new QueryHistoryTask(this);
        // Months that are not cached are always fetched. Cached ones are refetched only for the
        // current month, and only once per fragment instance.
        if (pd == null) {
            runnable.run();
        } else if (TimeUtils.isCurrentMonth(bean.getUpdateTime()) && !chartCallback.fragment.currentQueried) {
            chartCallback.fragment.currentQueried = true;
            runnable.run();
        }
    }
}
