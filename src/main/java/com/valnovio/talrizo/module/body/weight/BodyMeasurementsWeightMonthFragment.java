/*
 * Monthly variant of the weight chart: takes the cache's per-month grouping and labels each point
 * with its month number.
 */
package com.valnovio.talrizo.module.body.weight;

import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.business.common.BodyMeasurementsCache;
import com.talrizo.core.ui.chart.ChartPoint;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.FormatUtil;

import java.util.Date;
import java.util.List;

public class BodyMeasurementsWeightMonthFragment extends BaseBodyMeasurementsWeightFragment {
    @Override
    public List<BodyMeasurementsPeriod> group(BodyMeasurementsCache bodyMeasurementsCache) {
        return bodyMeasurementsCache.getWeightGroupByMonth();
    }

    @Override
    public void updatePoint(ChartPoint point, BodyMeasurementsPeriod period) {
        Date d = BodyMeasurementsPeriod.getMonthKeyTime(period);
        // The month's key time in milliseconds positions the point.
        point.primaryValue = d.getTime();

        int w = BodyMeasurementsPeriod.getWeightAvg(period);
        point.value = w;
        // Weight and bfr are both divided by 1000 and shown with one decimal, or the no-record
        // text when not positive.
        point.description = w > 0 ? FormatUtil.formatNumberWithDecimal(((float)w)/1000f, 1) + "kg" : "无记录";

        int bfr = BodyMeasurementsPeriod.getBfrAvg(period);
        point.secondaryValue = bfr;
        point.subLabel = bfr > 0 ? FormatUtil.formatNumberWithDecimal(((float)bfr)/1000f, 1)+"%" : "无记录";

        // Date.getMonth is zero-based, so only January points show the year on the second line;
        // others get a tab placeholder.
        point.label = TimeUtils.format("M月", d)+"\n" + (d.getMonth()==0 ? TimeUtils.format("yyyy年", d) : "\t");
    }
}
