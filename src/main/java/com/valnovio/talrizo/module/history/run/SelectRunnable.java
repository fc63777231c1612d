/*
 * Fills the list for a newly selected chart day. Cached details are shown at once. A query for
 * page 0 follows when nothing is cached, or when the day is today and historyRequested is still
 * false.
 */
package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.bean.UserDailyTrainingStatBean;
import com.talrizo.core.business.train.HistoryCache;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.TimeUtils;

class SelectRunnable implements Runnable {
    final RunChartListener listener;
    final UserDailyTrainingStatBean select;

    SelectRunnable(RunChartListener listener, UserDailyTrainingStatBean select) {
        this.listener = listener;
        this.select = select;
    }

    @Override
    public void run() {
        if (select != null && listener.fragment.chartHelper.getSelect() == select) { // 检查日期没有变
            final HistoryCache.PeriodDetails p = listener.daily.getRun().getDetails().get(select.getId());
            if (p != null) {
                listener.fragment.adapter.setData(p.getDetails(), p.getPageIndex());
                listener.fragment.adapter.notifyDataSetChanged();
                listener.fragment.setNoResultVisibility(listener.fragment.adapter.getCount() == 0);
            }


            // Past days that have a cache entry are not refetched. Today's data can still change,
            // so it is queried once before the flag is set; after that, today is served only from
            // the cache.
            final Runnable r = new QueryHistoryRunnable(this);
            if (p == null) {
                r.run();
            } else {
                if (TimeUtils.isToday(select.getUpdateTime())) { // 今天的数据，如果没有访问过服务器，那么就访问
                    if (!listener.fragment.historyRequested) {
                        listener.fragment.historyRequested = true;
                        r.run();
                    }
                }
            }
        }

    }
}
