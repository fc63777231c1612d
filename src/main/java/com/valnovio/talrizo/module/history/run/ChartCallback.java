/*
 * Reacts to the month chart in three ways: scrolling shows cached details for the month in view,
 * and selecting refreshes the share card and runs a SelectTask after the list has scrolled to the
 * top. Chart paging fetches monthly run stats and reports them back through MonthlyStatsCallback.
 * All three paths work on the fragment and the monthly history cache passed in.
 */
package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.bean.UserMonthlyTrainingStatBean;
import com.talrizo.core.business.TriCallback;
import com.talrizo.core.business.train.HistoryCache;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.valnovio.talrizo.module.history.TrainingStatAdapter;

import java.util.List;

class ChartCallback implements TrainingStatAdapter.DataListener<UserMonthlyTrainingStatBean> {

    final HistoryRunMonthFragment fragment;
    final HistoryCache.Monthly monthly;

    ChartCallback(HistoryRunMonthFragment homeFragment, HistoryCache.Monthly monthly) {
        this.fragment = homeFragment;
        this.monthly = monthly;
    }

    @Override
    public void onChartScrollPositionChange(UserMonthlyTrainingStatBean ktsb) {
        fragment.refreshShareCard();
        // The details map is keyed by the month bean's id. A month with no cached entry leaves the
        // list unchanged and starts no request here.
        HistoryCache.PeriodDetails pd = monthly.getRun().getDetails().get(ktsb.getId());
        if (pd != null) {
            MainThreadUtil.runOnUiThread(new ShowDetailsTask(this, pd));
        }
    }

    @Override
    public void onChartSelectChange(UserMonthlyTrainingStatBean ktsb) {
        fragment.refreshShareCard();
        fragment.scrollToTopThen(new SelectTask(this, ktsb));
    }

    @Override
    public void onChartRequest(final int pageIndex, final int pageSize, final TriCallback<Boolean, Boolean, List<UserMonthlyTrainingStatBean>> callback) {
        // The first chart page loads without the spinner and later pages show it.
        // MonthlyStatsCallback hides it when the reply arrives.
        if (pageIndex > 0) {
            fragment.showChartProgress();
        }
        TrainManager.getInstance().queryMonthlyTrainingStatRun(fragment.getContext(), pageIndex, pageSize, new MonthlyStatsCallback(this, pageSize, callback));
    }
}
