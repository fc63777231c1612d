/*
 * Turns daily training stats into chart points for a ChartViewFromEnd. Each point's value is the
 * day's total video time, its primary value is the day's timestamp, and its label is a two-line
 * date caption. Merging a new page into the existing list is left to the base class's day-based
 * helper. init adds extra label room after the base setup.
 */
package com.valnovio.talrizo.module.history.program;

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

public class DailyHistoryChart extends TrainingStatAdapter<UserDailyTrainingStatBean> {
    @Override
    protected void addData(List<UserDailyTrainingStatBean> dst, List<UserDailyTrainingStatBean> src) {
        addDataDay(dst, src);
    }

    @Override
    protected void prepare(ChartPoint pt, UserDailyTrainingStatBean d) {
        pt.value = d.getVideoTotalTime();
        pt.primaryValue = d.getUpdateTime().getTime();
        // The current day gets the today text; any other day is shown as month.day with no
        // padding, so March 5 becomes "3.5".
        pt.label = (DateUtils.isToday(d.getUpdateTime().getTime()) ? "今天" : DateFormat.format("M.d", d.getUpdateTime()).toString());

        Calendar cal = Calendar.getInstance();
        cal.setTime(d.getUpdateTime());
        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DATE);
        // Only January 1 shows the year on the second line, which marks the year boundary. Every
        // other day gets a newline and a tab, so all labels keep the same two-line height.
        pt.label += (month==Calendar.JANUARY && date == 1 ? "\n" + TimeUtils.format("yyyy年", d.getUpdateTime()).toString() : "\n\t");
    }

    @Override
    public void init(ChartViewFromEnd chartView, List<UserDailyTrainingStatBean> data, Integer page, DataListener<UserDailyTrainingStatBean> callback) {
        super.init(chartView, data, page, callback);
        // The 42 dp text height makes room for the two-line labels that prepare builds.
        chartView.setTextHeight(ViewUtil.dipToPx(chartView.getContext(), 42));
        chartView.setTextGapExtra(ViewUtil.dipToPx(chartView.getContext(), 5));
    }
}
