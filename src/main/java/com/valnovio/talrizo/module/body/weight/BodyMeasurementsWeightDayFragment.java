/*
 * Daily variant of the weight chart: takes the cache's per-day grouping and labels each point with
 * its date, or "今天" for today.
 */
package com.valnovio.talrizo.module.body.weight;

import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.business.common.BodyMeasurementsCache;
import com.talrizo.core.ui.chart.ChartPoint;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.FormatUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BodyMeasurementsWeightDayFragment extends BaseBodyMeasurementsWeightFragment {
    @Override
    public List<BodyMeasurementsPeriod> group(BodyMeasurementsCache bodyMeasurementsCache) {
        return bodyMeasurementsCache.getWeightGroupByDay();
    }

    @Override
    public void updatePoint(ChartPoint point, BodyMeasurementsPeriod period) {
        Date d = BodyMeasurementsPeriod.getDayKeyTime(period);
        // The day's key time in milliseconds positions the point on the chart.
        point.primaryValue = d.getTime();

        int w = BodyMeasurementsPeriod.getWeightAvg(period);
        point.value = w;
        // Non-positive averages get the no-record text instead of a number.
        point.description = w > 0 ? FormatUtil.formatNumberWithDecimal(((float)w)/1000f, 1) + "kg" : "无记录";

        int bfr = BodyMeasurementsPeriod.getBfrAvg(period);
        point.secondaryValue = bfr;
        point.subLabel = bfr > 0 ? FormatUtil.formatNumberWithDecimal(((float)bfr)/1000f, 1)+"%" : "无记录";

        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Calendar.MONTH is zero-based, so month 0 with day 1 is the first day of the year.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        point.label = DateUtils.isToday(d.getTime()) ? "今天" : DateFormat.format("M.d", d).toString();
        // The second line carries the year only on the year's first day; elsewhere a tab keeps
        // every label two lines tall.
        point.label += "\n"+(month==0&&day==1 ? TimeUtils.format("yyyy年", d) : "\t");
    }
}
