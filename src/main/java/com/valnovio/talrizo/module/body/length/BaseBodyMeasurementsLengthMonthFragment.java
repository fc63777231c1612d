/*
 * Formats month-grouped length chart points, with lengths stored in millimetres and shown in
 * centimetres; subclasses choose the length through getLengthInMM.
 */
package com.valnovio.talrizo.module.body.length;

import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.ui.chart.ChartPoint;
import com.talrizo.core.util.TimeUtils;

import java.util.Date;

public abstract class BaseBodyMeasurementsLengthMonthFragment extends BaseBodyMeasurementsLengthFragment {

    @Override
    public String getIndicatorValue(BodyMeasurementsPeriod item) {
        return String.valueOf(getLengthInMM(item)/10f);
    }

    public abstract int getLengthInMM(BodyMeasurementsPeriod item);

    @Override
    public void updatePoint(ChartPoint point, BodyMeasurementsPeriod item) {
        Date date = BodyMeasurementsPeriod.getMonthKeyTime(item);
        int length = this.getLengthInMM(item);

        point.primaryValue=date.getTime();
        point.value=length;
        point.description=(length /10f)+"cm";
        // The label is the month, then on a second line the year for January (getMonth is 0-based)
        // or a tab otherwise, so every label has two lines.
        point.label=TimeUtils.format("M月", date)+"\n"+(date.getMonth()==0?TimeUtils.format("yyyy年", date).toString():"\t");
    }

}
