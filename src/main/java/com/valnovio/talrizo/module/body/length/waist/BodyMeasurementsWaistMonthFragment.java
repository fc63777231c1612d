/*
 * Supplies the waist series to the monthly length chart, pairing the cache's per-month grouping
 * with the waist average of each period.
 */
package com.valnovio.talrizo.module.body.length.waist;

import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.business.common.BodyMeasurementsCache;
import com.valnovio.talrizo.module.body.length.BaseBodyMeasurementsLengthMonthFragment;

import java.util.List;

public class BodyMeasurementsWaistMonthFragment extends BaseBodyMeasurementsLengthMonthFragment {
    @Override
    public int getLengthInMM(BodyMeasurementsPeriod period) {
        return BodyMeasurementsPeriod.getWaistAvg(period);
    }

    @Override
    public List<BodyMeasurementsPeriod> group(BodyMeasurementsCache bodyMeasurementsCache) {
        // Month buckets come ready-made from the cache; this class only picks the waist list.
        return bodyMeasurementsCache.getWaistGroupByMonth();
    }
}
