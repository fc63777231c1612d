/*
 * Connects the daily run chart to data and to the fragment. It loads chart pages through
 * StatsResponseCallback. On selection, it refreshes the header, scrolls the list to the top and
 * then runs SelectRunnable. On scroll, it shows cached details of the first visible day without
 * any request.
 */
package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.bean.UserDailyTrainingStatBean;
import com.talrizo.core.business.TriCallback;
import com.talrizo.core.business.train.HistoryCache;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.valnovio.talrizo.module.history.TrainingStatAdapter;

import java.util.List;

class RunChartListener implements TrainingStatAdapter.DataListener<UserDailyTrainingStatBean> {
    final HistoryRunDayFragment fragment;
    final HistoryCache.Daily daily;

    RunChartListener(HistoryRunDayFragment fragment, HistoryCache.Daily daily) {
        this.fragment = fragment;
        this.daily = daily;
    }

    @Override
    public void onChartRequest(final int page, int pageSize, final TriCallback<Boolean, Boolean, List<UserDailyTrainingStatBean>> callback) {
        // Page 0 shows no spinner; StatsResponseCallback hides it after every response.
        if (page > 0) {
            fragment.showChartProgress();
        }
        TrainManager.getInstance().queryDailyTrainingStatRun(fragment.getContext(), page, pageSize, new StatsResponseCallback(this, pageSize, callback));
    }

    @Override
    public void onChartSelectChange(UserDailyTrainingStatBean current) {
        fragment.refreshShareView();
        Runnable r = new SelectRunnable(this, current);
        fragment.scrollToTopThen(r);
    }

    @Override
    public void onChartScrollPositionChange(UserDailyTrainingStatBean first) {
        fragment.refreshShareView();
        // Only cached details are shown here; a day with no cache entry leaves the list as it is.
        final HistoryCache.PeriodDetails details = daily.getRun().getDetails().get(first.getId());
        if (details != null) {
            MainThreadUtil.runOnUiThread(new ApplyDetailsRunnable(this, details));

        }
    }
}
