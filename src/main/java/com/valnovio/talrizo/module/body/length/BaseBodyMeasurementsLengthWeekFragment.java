/*
 * Formats week-grouped length chart points, with lengths stored in millimetres and shown in
 * centimetres. The label is the current-week text or a week description, followed by a year line
 * on the first week of the year.
 */
package com.valnovio.talrizo.module.body.length;

import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.ui.chart.ChartPoint;
import com.talrizo.core.util.TimeUtils;

import java.util.Date;

public abstract class BaseBodyMeasurementsLengthWeekFragment extends BaseBodyMeasurementsLengthFragment {

    @Override
    public String getIndicatorValue(BodyMeasurementsPeriod item) {
        return String.valueOf(getLengthInMM(item)/10f);
    }

    public abstract int getLengthInMM(BodyMeasurementsPeriod item);

    @Override
    public void updatePoint(ChartPoint point, BodyMeasurementsPeriod item) {
        Date date = BodyMeasurementsPeriod.getWeekKeyTime(item);
        int length = this.getLengthInMM(item);
        point.primaryValue=date.getTime();
        point.value=length;
        point.description=(length /10f)+"cm";
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTime(date);
        // Sunday is set as the first day of the week so the week number is counted that way rather
        // than by the locale's default.
        cal.setFirstDayOfWeek(java.util.Calendar.SUNDAY);
        int week = cal.get(java.util.Calendar.WEEK_OF_YEAR);

        point.label = TimeUtils.isCurrentWeek(date) ? "本周" :
                TimeUtils.getWeekDesc("M.d", date);
        // Only week 1 shows the year on its second line; other weeks get a tab, so all labels take
        // two lines.
        point.label+=(week == 1) ? "\n"+TimeUtils.format("yyyy年", date).toString() : "\n\t";
    }

}
