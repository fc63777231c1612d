/*
 * Connects the monthly chart to the history fragment: chart page requests go to TrainManager with
 * a MonthlyStatsCallback, scrolling shows any cached details for that month at once, and a
 * selection change refreshes the share card, scrolls the list up, then runs
 * MonthSelectChangeRunnable.
 */
package com.valnovio.talrizo.module.history.all;

import com.talrizo.core.bean.UserMonthlyTrainingStatBean;
import com.talrizo.core.business.TriCallback;
import com.talrizo.core.business.train.HistoryCache;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.valnovio.talrizo.module.history.TrainingStatAdapter;

import java.util.List;

class MonthlyChartListener implements TrainingStatAdapter.DataListener<UserMonthlyTrainingStatBean> {
    final HistoryAllMonthFragment fragment;
    final HistoryCache.Monthly monthly;

    MonthlyChartListener(HistoryAllMonthFragment fragment, HistoryCache.Monthly monthly) {
        this.fragment = fragment;
        this.monthly = monthly;
    }

    @Override
    public void onChartRequest(int pageIndex, int pageSize, TriCallback<Boolean, Boolean, List<UserMonthlyTrainingStatBean>> result) {
        // Page 0 gets no spinner; MonthlyStatsCallback still hides it after every response.
        if (pageIndex > 0) {
            fragment.showChartProgress();
        }
        TrainManager.getInstance().queryMonthlyTrainingStatAll(fragment.getContext(), pageIndex, pageSize, new MonthlyStatsCallback(this, pageSize, result));
    }

    @Override
    public void onChartScrollPositionChange(UserMonthlyTrainingStatBean data) {
        fragment.refreshShareInfo();
        // Details are cached by the month's id; a month with nothing cached leaves the list
        // untouched.
        HistoryCache.PeriodDetails details = monthly.getAll().getDetails().get(data.getId());
        if (details != null) {
            MainThreadUtil.runOnUiThread(new ApplyDetailsRunnable(this, details));
        }
    }

    @Override
    public void onChartSelectChange(UserMonthlyTrainingStatBean select) {
        fragment.refreshShareInfo();
        fragment.animateListViewToTop(new MonthSelectChangeRunnable(this, select));
    }
}
