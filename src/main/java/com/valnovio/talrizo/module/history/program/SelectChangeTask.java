/*
 * Runs after a chart selection change, once the list has scrolled to the top. If the bean is still
 * the selected one, cached details for that month are shown right away. A network query follows
 * when nothing is cached, or once per fragment for the current month.
 */
package com.valnovio.talrizo.module.history.program;

import com.talrizo.core.bean.UserMonthlyTrainingStatBean;
import com.talrizo.core.business.train.HistoryCache;
import com.talrizo.core.util.TimeUtils;

class SelectChangeTask implements Runnable {
    final MonthlyChartListener listener;
    final UserMonthlyTrainingStatBean bean;

    SelectChangeTask(MonthlyChartListener listener, final UserMonthlyTrainingStatBean bean) {
        this.listener = listener;
        this.bean = bean;
    }

    @Override
    public void run() {
        // A null bean, or one that is no longer selected after the scroll delay, leaves the list
        // untouched.
        if (bean!=null && listener.fragment.chartHelper.getSelect() == bean) {
            HistoryCache.PeriodDetails pd = listener.monthly.getVideo().getDetails().get(bean.getId());
            if (pd != null) {
                listener.fragment.adapter.setHistories(pd.getDetails(), pd.getPageIndex());
                listener.fragment.adapter.notifyDataSetChanged();
                listener.fragment.setNoResultVisibility(listener.fragment.adapter.getRowCount() == 0);
            }
            Runnable runnable = new QueryHistoryTask(this);
            // Cached months other than the current one are never re-queried here. Later pages come
            // only from load-more.
            if (pd == null) {
                runnable.run();
            }
            else if (TimeUtils.isCurrentMonth(bean.getUpdateTime())) {
                // Cached details of the current month are reloaded once
                if (!listener.fragment.currentMonthLoaded) {
                    listener.fragment.currentMonthLoaded = true;
                    runnable.run();
                }
            }

        }
    }
}
