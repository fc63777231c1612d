/*
 * Turns monthly training stats into chart points: the value is the month's total video time, the
 * primary value is its timestamp, and the label is the month with an optional year line. New pages
 * are merged through the base class's month-based helper. init enlarges the label area after the
 * base setup.
 */
package com.valnovio.talrizo.module.history.program;

import com.talrizo.core.bean.UserMonthlyTrainingStatBean;
import com.talrizo.core.ui.chart.ChartPoint;
import com.talrizo.core.ui.chart.ChartViewFromEnd;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.module.history.TrainingStatAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MonthlyHistoryChart extends TrainingStatAdapter<UserMonthlyTrainingStatBean> {
    @Override
    protected void addData(List<UserMonthlyTrainingStatBean> dst, List<UserMonthlyTrainingStatBean> src) {
        addDataMonth(dst, src);
    }

    @Override
    protected void prepare(ChartPoint pt, UserMonthlyTrainingStatBean d) {
        pt.value = d.getVideoTotalTime();
        pt.primaryValue = d.getUpdateTime().getTime();

        Date time = d.getUpdateTime();
        // Date.getMonth counts from zero, as Calendar.JANUARY does, so only January points show
        // the year on the second line. Every other month gets a tab placeholder, which keeps the
        // label two lines tall.
        pt.label = TimeUtils.format("M月", time).toString() + "\n" + (time.getMonth()==Calendar.JANUARY ? TimeUtils.format("yyyy年", time).toString() : "\t");
    }

    @Override
    public void init(ChartViewFromEnd chartView, List<UserMonthlyTrainingStatBean> data, Integer page, DataListener<UserMonthlyTrainingStatBean> callback) {
        super.init(chartView, data, page, callback);
        // 42 dp of text height leaves room for the two-line month and year labels.
        chartView.setTextHeight(ViewUtil.dipToPx(chartView.getContext(), 42));
        chartView.setTextGapExtra(ViewUtil.dipToPx(chartView.getContext(), 5));
    }
}
