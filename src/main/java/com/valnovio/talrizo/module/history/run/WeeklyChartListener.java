/*
 * Routes chart events to the fragment. Scrolling shows a week's cached history at once, selecting
 * refreshes the share card and loads the week after a scroll to the top, and page requests fetch
 * more weekly stats. It holds the fragment and the weekly cache that its runnables share.
 */
package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.bean.UserWeeklyTrainingStatBean;
import com.talrizo.core.business.TriCallback;
import com.talrizo.core.business.train.HistoryCache;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.thread.MainThreadUtil;
import com.valnovio.talrizo.module.history.TrainingStatAdapter;

import java.util.List;

class WeeklyChartListener implements TrainingStatAdapter.DataListener<UserWeeklyTrainingStatBean>{

    final HistoryCache.Weekly bean;
    final HistoryRunWeekFragment fragment;
    WeeklyChartListener(HistoryRunWeekFragment fragment, HistoryCache.Weekly bean) {
        this.fragment = fragment;
        this.bean = bean;
    }

    @Override
    public void onChartScrollPositionChange(UserWeeklyTrainingStatBean data) {
        fragment.refreshShareCard();
        // Only cached details are shown while scrolling, and no request is made here.
        HistoryCache.PeriodDetails details = (HistoryCache.PeriodDetails) this.bean.getRun().getDetails().get(data.getId());
        if (details != null) {
            MainThreadUtil.runOnUiThread(new PeriodDetailsRunnable(this, details));
        }
    }


    @Override
    public void onChartSelectChange(final UserWeeklyTrainingStatBean data) {
        fragment.refreshShareCard();
        // SelectedWeekRunnable runs after the list's scroll delay and checks the selection again
        // at that point.
        fragment.scrollToTopThen(new SelectedWeekRunnable(this, data));

    }

    @Override
    public void onChartRequest(final int pageIndex, final int pageSize, final TriCallback<Boolean, Boolean, List<UserWeeklyTrainingStatBean>> callback) {
        // The spinner is shown only for pages after the first, and WeeklyStatsCallback hides it on
        // every reply.
        if (pageIndex > 0) {
            fragment.showChartLoading();
        }
        TrainManager.getInstance().queryWeeklyTrainingStatRun(fragment.getContext(), pageIndex, pageSize, new WeeklyStatsCallback(this, pageSize, callback));
    }


}
