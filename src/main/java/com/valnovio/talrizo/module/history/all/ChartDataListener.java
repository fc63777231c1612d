/*
 * Relays chart events from the daily-stats chart to the fragment and its list. Chart page requests
 * go to TrainManager, and the response comes back through DailyStatsCallback. A scroll shows that
 * day's cached period details, if any. A selection first scrolls the list to the top and then runs
 * SelectChangeRunnable. The fragment and the shared HistoryCache.Daily are held here so the helper
 * runnables can reach them through this listener.
 */
package com.valnovio.talrizo.module.history.all;

import com.talrizo.core.bean.UserDailyTrainingStatBean;
import com.talrizo.core.business.TriCallback;
import com.talrizo.core.business.train.HistoryCache;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.valnovio.talrizo.module.history.TrainingStatAdapter;

import java.util.List;

class ChartDataListener implements TrainingStatAdapter.DataListener<UserDailyTrainingStatBean> {

    /**
     * Owning fragment; the helpers reach its adapters and progress and share views through this
     * field.
     */
    final HistoryAllDayFragment fragment;

    /**
     * Daily history cache whose getAll().getDetails() map is keyed by the stat bean's id.
     */
    final HistoryCache.Daily daily;

    ChartDataListener(HistoryAllDayFragment fragment, HistoryCache.Daily daily) {
        this.fragment = fragment;
        this.daily = daily;
    }

    @Override
    public void onChartRequest(int pageIndex, int pageSize, TriCallback<Boolean, Boolean, List<UserDailyTrainingStatBean>> callback) {
        // Page 0 loads without the chart spinner; DailyStatsCallback hides it either way.
        if (pageIndex>0) {
            fragment.showChartProgress();
        }
        TrainManager.getInstance().queryDailyTrainingStatAll(fragment.getContext(), pageIndex, pageSize, new DailyStatsCallback(this, pageSize, callback));
    }

    @Override
    public void onChartScrollPositionChange(UserDailyTrainingStatBean bean) {
        fragment.refreshShareView();
        // A day with no cached details leaves the list as it is.
        HistoryCache.PeriodDetails details = daily.getAll().getDetails().get(bean.getId());
        if (details != null) {
            MainThreadUtil.runOnUiThread(new ShowPeriodRunnable(this, details));
        }
    }

    @Override
    public void onChartSelectChange(final UserDailyTrainingStatBean bean) {
        fragment.refreshShareView();
        fragment.animateListViewToTop(new SelectChangeRunnable(this, bean));
    }
}
