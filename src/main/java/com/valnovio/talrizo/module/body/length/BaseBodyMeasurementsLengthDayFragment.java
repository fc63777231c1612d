/*
 * Formats day-grouped length chart points for subclasses that choose which length to plot through
 * getLengthInMM. Lengths are kept in millimetres and shown in centimetres.
 */
package com.valnovio.talrizo.module.body.length;

import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.ui.chart.ChartPoint;
import com.talrizo.core.util.TimeUtils;

import java.util.Calendar;
import java.util.Date;

public abstract class BaseBodyMeasurementsLengthDayFragment extends BaseBodyMeasurementsLengthFragment {

    @Override
    public String getIndicatorValue(BodyMeasurementsPeriod item) {
        // Millimetres divided by 10 as a float; for example, 853 gives "85.3".
        return String.valueOf(getLengthInMM(item)/10f);
    }

    public abstract int getLengthInMM(BodyMeasurementsPeriod item);

    @Override
    public void updatePoint(ChartPoint point, BodyMeasurementsPeriod item) {
        Date date = BodyMeasurementsPeriod.getDayKeyTime(item);
        int length = this.getLengthInMM(item);

        point.primaryValue=date.getTime();
        point.value=length;
        point.description=(length /10f)+"cm";
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        point.label = DateUtils.isToday(date.getTime()) ? "今天" :
                DateFormat.format("M.d", date).toString();
        // Each label gets a second line: the year on January 1 and a tab otherwise, so day labels
        // always take two lines. The date is read in the default time zone.
        point.label+=(month==0 && day == 1) ? "\n"+TimeUtils.format("yyyy年", date).toString() : "\n\t";
    }

}
