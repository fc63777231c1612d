/*
 * Turns weekly training stats into chart points: the value is the week's total video time, the
 * primary value is its timestamp, and the label is a week description with an optional year line.
 * New pages are merged through the base class's week-based helper. init adds label room after the
 * base setup, and HistoryProgramWeekFragment reads the selected point back through getSelect.
 */
package com.valnovio.talrizo.module.history.program;

import com.talrizo.core.bean.UserWeeklyTrainingStatBean;
import com.talrizo.core.ui.chart.ChartPoint;
import com.talrizo.core.ui.chart.ChartViewFromEnd;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.module.history.TrainingStatAdapter;

import java.util.Calendar;
import java.util.List;

public class WeeklyHistoryChart extends TrainingStatAdapter<UserWeeklyTrainingStatBean> {
    @Override
    protected void addData(List<UserWeeklyTrainingStatBean> dst, List<UserWeeklyTrainingStatBean> src) {
        addDataWeek(dst, src);
    }

    @Override
    protected void prepare(ChartPoint pt, UserWeeklyTrainingStatBean d) {
        pt.value = d.getVideoTotalTime();
        pt.primaryValue = d.getUpdateTime().getTime();
        // The week containing today is shown with the this-week text; any other week is described
        // by TimeUtils.getWeekDesc using a month.day pattern.
        pt.label = (TimeUtils.isCurrentWeek(d.getUpdateTime()) ? "本周" : TimeUtils.getWeekDesc("M.d", d.getUpdateTime()));

        Calendar cal = Calendar.getInstance();
        cal.setTime(d.getUpdateTime());
        // Weeks are counted from Sunday, and this affects which week Calendar numbers as 1. Only a
        // week-1 point gets the year on its second line; all other weeks get a tab placeholder so
        // that labels keep two lines.
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        int weekOfYear = cal.get(Calendar.WEEK_OF_YEAR);
        pt.label += (weekOfYear==1 ? "\n" + TimeUtils.format("yyyy年", d.getUpdateTime()).toString() : "\n\t");
    }

    @Override
    public void init(ChartViewFromEnd chartView, List<UserWeeklyTrainingStatBean> data, Integer page, DataListener<UserWeeklyTrainingStatBean> callback) {
        super.init(chartView, data, page, callback);
        // 42 dp of text height fits the two-line week labels built in prepare.
        chartView.setTextHeight(ViewUtil.dipToPx(chartView.getContext(), 42));
        chartView.setTextGapExtra(ViewUtil.dipToPx(chartView.getContext(), 5));
    }
}
