/*
 * Turns daily training stats into chart points for the shared stat-chart base class. New pages are
 * merged with the base class's day-wise helper. `init` reserves extra label space, and `prepare`
 * maps each stat to a bar whose value is the total time, whose key is the update timestamp, and
 * whose label has two lines.
 */
package com.valnovio.talrizo.module.history.all;

import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.talrizo.core.bean.UserDailyTrainingStatBean;
import com.talrizo.core.ui.chart.ChartPoint;
import com.talrizo.core.ui.chart.ChartViewFromEnd;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.module.history.TrainingStatAdapter;

import java.util.Calendar;
import java.util.List;

public class DailyChartAdapter extends TrainingStatAdapter<UserDailyTrainingStatBean> {
    @Override
    protected void addData(List<UserDailyTrainingStatBean> origin, List<UserDailyTrainingStatBean> add) {
        addDataDay(origin, add);
    }

    @Override
    public void init(ChartViewFromEnd view, List<UserDailyTrainingStatBean> eles, Integer pageIndex, DataListener<UserDailyTrainingStatBean> f) {
        super.init(view, eles, pageIndex, f);
        // Set after `super.init` so that these sizes are the ones in effect; they leave room for
        // the two-line labels that `prepare` builds.
        view.setTextHeight(ViewUtil.dipToPx(view.getContext(), 42));
        view.setTextGapExtra(ViewUtil.dipToPx(view.getContext(), 5));
    }

    @Override
    protected void prepare(ChartPoint p, UserDailyTrainingStatBean ele) {
        p.value = ele.getTotalTime();
        p.primaryValue = ele.getUpdateTime().getTime();
        // Today's point reads "今天"; every other day is formatted as month.day without padding.
        p.label = DateUtils.isToday(ele.getUpdateTime().getTime()) ? "今天" : DateFormat.format("M.d", ele.getUpdateTime()).toString();
        Calendar c = Calendar.getInstance();
        c.setTime(ele.getUpdateTime());

        int month = c.get(Calendar.MONTH);
        int date = c.get(Calendar.DATE);

        // Only January 1 (MONTH 0, DATE 1) gets the year as its second line. Every other day gets
        // a tab, so each label still has two lines.
        p.label = p.label + (month == 0 && date == 1 ? "\n" + TimeUtils.format("yyyy年", ele.getUpdateTime()).toString() : "\n\t");
    }

}
