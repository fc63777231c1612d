/*
 * Weekly variant of the weight chart: takes the cache's per-week grouping and labels each point
 * with its week, or "本周" for the current one.
 */
package com.valnovio.talrizo.module.body.weight;

import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.business.common.BodyMeasurementsCache;
import com.talrizo.core.ui.chart.ChartPoint;
import com.talrizo.core.util.TimeUtils;
import com.talrizo.core.util.FormatUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BodyMeasurementsWeightWeekFragment extends BaseBodyMeasurementsWeightFragment {
    @Override
    public List<BodyMeasurementsPeriod> group(BodyMeasurementsCache bodyMeasurementsCache) {
        return bodyMeasurementsCache.getWeightGroupByWeek();
    }

    @Override
    public void updatePoint(ChartPoint point, BodyMeasurementsPeriod period) {
        Date d = BodyMeasurementsPeriod.getWeekKeyTime(period);
        // The week's key time in milliseconds positions the point.
        point.primaryValue = d.getTime();

        int w = BodyMeasurementsPeriod.getWeightAvg(period);
        point.value = w;
        // Weight and bfr are both divided by 1000 and shown with one decimal, or the no-record
        // text when not positive.
        point.description = w > 0 ? FormatUtil.formatNumberWithDecimal(((float)w)/1000f, 1) + "kg" : "无记录";

        int bfr = BodyMeasurementsPeriod.getBfrAvg(period);
        point.secondaryValue = bfr;
        point.subLabel = bfr > 0 ? FormatUtil.formatNumberWithDecimal(((float)bfr)/1000f, 1)+"%" : "无记录";

        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Weeks are counted from Sunday so the week-of-year read below matches a Sunday-based
        // week.
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        int weekInYear = cal.get(Calendar.WEEK_OF_YEAR);

        point.label = TimeUtils.isCurrentWeek(d) ? "本周" : TimeUtils.getWeekDesc("M.d", d);
        // Only week 1 of a year shows the year on the second line; other weeks get a tab
        // placeholder.
        point.label += "\n"+ (weekInYear==1?TimeUtils.format("yyyy年", d):"\t");
    }
}
