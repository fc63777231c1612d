/*
 * Turns monthly training stats into chart points for the shared stat-chart base class. New pages
 * are merged with the base class's month-wise helper. Each point's value is the total time, its
 * key is the update timestamp, and its label is the month with the year underneath, shown only for
 * January.
 */
package com.valnovio.talrizo.module.history.all;

import com.talrizo.core.bean.UserMonthlyTrainingStatBean;
import com.talrizo.core.ui.chart.ChartPoint;
import com.talrizo.core.ui.chart.ChartViewFromEnd;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.module.history.TrainingStatAdapter;

import java.util.Date;
import java.util.List;

public class MonthlyChartAdapter extends TrainingStatAdapter<UserMonthlyTrainingStatBean> {

    @Override
    protected void addData(List<UserMonthlyTrainingStatBean> origin, List<UserMonthlyTrainingStatBean> add) {
        addDataMonth(origin, add);
    }

    @Override
    public void init(ChartViewFromEnd view, List<UserMonthlyTrainingStatBean> eles, Integer pageIndex, DataListener<UserMonthlyTrainingStatBean> f) {
        super.init(view, eles, pageIndex, f);
        // Same label area as the daily and weekly charts, applied after the base `init`.
        view.setTextHeight(ViewUtil.dipToPx(view.getContext(), 42));
        view.setTextGapExtra(ViewUtil.dipToPx(view.getContext(), 5));
    }

    @Override
    protected void prepare(ChartPoint p, UserMonthlyTrainingStatBean ele) {
        p.value = ele.getTotalTime();
        p.primaryValue = ele.getUpdateTime().getTime();

        Date updateTime = ele.getUpdateTime();
        // `Date.getMonth()` is zero-based, so only January points show the year on their second
        // line; other months get a tab, so every label keeps two lines.
        p.label = TimeUtils.format("M月", updateTime) + "\n" + (updateTime.getMonth() == 0 ? TimeUtils.format("yyyy年", updateTime) : "\t");
    }

}
