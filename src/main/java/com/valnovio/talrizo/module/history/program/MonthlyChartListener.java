/*
 * Connects the monthly chart to the network, the cache and the fragment. Chart page requests go to
 * TrainManager, and the answer comes back through StatsRequestCallback. Scrolling shows cached
 * details for the item under the chart. A selection change refreshes the share card and then,
 * after the list has scrolled to the top, runs SelectChangeTask.
 */
package com.valnovio.talrizo.module.history.program;

import com.talrizo.core.bean.UserMonthlyTrainingStatBean;
import com.talrizo.core.business.TriCallback;
import com.talrizo.core.business.train.HistoryCache;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.valnovio.talrizo.module.history.TrainingStatAdapter;

import java.util.List;

class MonthlyChartListener implements TrainingStatAdapter.DataListener<UserMonthlyTrainingStatBean> {

    final HistoryProgramMonthFragment fragment;
    final HistoryCache.Monthly monthly;
    MonthlyChartListener(final HistoryProgramMonthFragment fragment, final HistoryCache.Monthly monthly) {
        this.fragment = fragment;
        this.monthly = monthly;
    }

    @Override
    public void onChartRequest(final int pageIndex, final int pageSize, final TriCallback<Boolean, Boolean, List<UserMonthlyTrainingStatBean>> callback) {
        // The chart progress bar is shown only for pages after the first. StatsRequestCallback
        // hides it again when any response arrives.
        if (pageIndex > 0) fragment.showChartProgress();
        TrainManager.getInstance().queryMonthlyTrainingStatVideo(fragment.getContext(), pageIndex, pageSize, new StatsRequestCallback(this, pageSize, callback));

    }

    @Override
    public void onChartScrollPositionChange(UserMonthlyTrainingStatBean selectedItem) {
        fragment.refreshShareView();
        // Details are looked up in the cache by stat id. On a cache miss nothing is shown while
        // scrolling, and loading waits for the selection change.
        final HistoryCache.PeriodDetails periodDetails = monthly.getVideo().getDetails().get(selectedItem.getId());
        if (periodDetails != null) {
            MainThreadUtil.runOnUiThread(new ShowPeriodDetailsTask(this, periodDetails));
        }

    }

    @Override
    public void onChartSelectChange(final UserMonthlyTrainingStatBean selectedStat) {
        fragment.refreshShareView();
        fragment.animateListViewToTop(new SelectChangeTask(this, selectedStat));
    }

}
