/*
 * Runs after the list scrolls to the top when a chart week is selected. It shows that week's
 * cached history if there is any, then decides whether to fetch fresh data.
 */
package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.bean.UserWeeklyTrainingStatBean;
import com.talrizo.core.business.train.HistoryCache;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.TimeUtils;

class SelectedWeekRunnable implements Runnable{

    final WeeklyChartListener listener;
    final UserWeeklyTrainingStatBean bean;

    SelectedWeekRunnable(
            WeeklyChartListener listener,
            UserWeeklyTrainingStatBean bean) {
        this.listener = listener;
        this.bean = bean;
    }

    @Override
    public void run() {
        // Skips a null week, and also a week the user has already left during the scroll delay.
        if (bean !=null && listener.fragment.weekSelector.getSelect()==bean) {
            // Cached details are looked up by week id in the weekly run cache held by the
            // listener.
            HistoryCache.PeriodDetails details = (HistoryCache.PeriodDetails) this.listener.bean.getRun().getDetails().get(bean.getId());
            if (details != null) {
                listener.fragment.historyAdapter.setData(details.getDetails(), details.getPageIndex());
                listener.fragment.historyAdapter.notifyDataSetChanged();
                listener.fragment.setNoResultVisibility(listener.fragment.historyAdapter.getCount() == 0);
            }

            // Built up front but started only in the cases below, so past weeks that have cached
            // details are never queried again.
            Runnable r = new QueryWeekHistoryRunnable(this);

            // load when nothing is cached; the current week is refreshed only once
            if (details==null) {
                r.run();
            }else if(TimeUtils.isCurrentWeek(bean.getUpdateTime())) {
                if (!listener.fragment.historyRequested) {
                    listener.fragment.historyRequested = true;
                    r.run();
                }
            }
        }
    }

}
