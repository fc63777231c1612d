/*
 * Supplies the waist series to the weekly length chart, pairing the cache's per-week grouping with
 * the waist average of each period.
 */
package com.valnovio.talrizo.module.body.length.waist;

import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.business.common.BodyMeasurementsCache;
import com.valnovio.talrizo.module.body.length.BaseBodyMeasurementsLengthWeekFragment;

import java.util.List;

public class BodyMeasurementsWaistWeekFragment extends BaseBodyMeasurementsLengthWeekFragment {
    @Override
    public int getLengthInMM(BodyMeasurementsPeriod period) {
        return BodyMeasurementsPeriod.getWaistAvg(period);
    }

    @Override
    public List<BodyMeasurementsPeriod> group(BodyMeasurementsCache bodyMeasurementsCache) {
        // Week buckets come ready-made from the cache; this class only picks the waist list.
        return bodyMeasurementsCache.getWaistGroupByWeek();
    }
}
