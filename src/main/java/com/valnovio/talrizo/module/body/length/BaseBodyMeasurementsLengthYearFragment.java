/*
 * Formats year-grouped length chart points, with lengths stored in millimetres and shown in
 * centimetres; subclasses choose the length through getLengthInMM.
 */
package com.valnovio.talrizo.module.body.length;

import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.ui.chart.ChartPoint;
import com.talrizo.core.util.TimeUtils;

import java.util.Date;

public abstract class BaseBodyMeasurementsLengthYearFragment extends BaseBodyMeasurementsLengthFragment {

    @Override
    public String getIndicatorValue(BodyMeasurementsPeriod item) {
        return String.valueOf(getLengthInMM(item)/10f);
    }

    public abstract int getLengthInMM(BodyMeasurementsPeriod item);

    @Override
    public void updatePoint(ChartPoint point, BodyMeasurementsPeriod item) {
        Date date = BodyMeasurementsPeriod.getYearKeyTime(item);
        int length = this.getLengthInMM(item);

        point.primaryValue=date.getTime();
        point.value=length;
        point.description=(length /10f)+"cm";
        // A single-line label with just the year, with no second line unlike the day, week and
        // month charts.
        point.label=TimeUtils.format("yyyy年", date).toString();
    }

}
