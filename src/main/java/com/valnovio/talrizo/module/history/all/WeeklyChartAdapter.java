/*
 * Turns weekly training stats into chart points for the shared stat-chart base class. New pages
 * are merged with the base class's week-wise helper. Each point's value is the total time and its
 * key is the update timestamp. Its label is "本周" or a month.day week description, with a second
 * line that carries the year only in week 1.
 */
package com.valnovio.talrizo.module.history.all;

import com.talrizo.core.bean.UserWeeklyTrainingStatBean;
import com.talrizo.core.ui.chart.ChartPoint;
import com.talrizo.core.ui.chart.ChartViewFromEnd;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.module.history.TrainingStatAdapter;

import java.util.Calendar;
import java.util.List;

public class WeeklyChartAdapter extends TrainingStatAdapter<UserWeeklyTrainingStatBean> {

    @Override
    protected void addData(List<UserWeeklyTrainingStatBean> origin, List<UserWeeklyTrainingStatBean> add) {
        addDataWeek(origin, add);
    }

    @Override
    public void init(ChartViewFromEnd view, List<UserWeeklyTrainingStatBean> eles, Integer pageIndex, DataListener<UserWeeklyTrainingStatBean> f) {
        super.init(view, eles, pageIndex, f);
        view.setTextHeight(ViewUtil.dipToPx(view.getContext(), 42));
        view.setTextGapExtra(ViewUtil.dipToPx(view.getContext(), 5));
    }

    @Override
    protected void prepare(ChartPoint p, UserWeeklyTrainingStatBean ele) {
        p.value = ele.getTotalTime();
        p.primaryValue = ele.getUpdateTime().getTime();

        // `TimeUtils.isCurrentWeek` selects the "本周" text; any other week uses `getWeekDesc` with
        // a month.day pattern.
        p.label = TimeUtils.isCurrentWeek(ele.getUpdateTime()) ? "本周" : TimeUtils.getWeekDesc("M.d", ele.getUpdateTime());

        Calendar c = Calendar.getInstance();
        c.setTime(ele.getUpdateTime());
        // The week number is computed with Sunday as the first day of the week. The calendar
        // recomputes its fields on the `get` below, so setting this after `setTime` still takes
        // effect.
        c.setFirstDayOfWeek(Calendar.SUNDAY);

        // Despite its name, `year` holds the week-of-year number.
        int year = c.get(Calendar.WEEK_OF_YEAR);
        // Week 1 shows the year of the update time as its second line; other weeks get a tab, so
        // every label keeps two lines.
        p.label = p.label + (year == 1 ? "\n" + TimeUtils.format("yyyy年", ele.getUpdateTime()).toString() : "\n\t");
    }

}
