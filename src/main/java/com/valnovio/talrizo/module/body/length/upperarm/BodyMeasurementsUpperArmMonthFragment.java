/*
 * Supplies the upper-arm series to the monthly length chart, pairing the cache's per-month
 * grouping with the upper-arm average of each period.
 */
package com.valnovio.talrizo.module.body.length.upperarm;

import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.business.common.BodyMeasurementsCache;
import com.valnovio.talrizo.module.body.length.BaseBodyMeasurementsLengthMonthFragment;

import java.util.List;

public class BodyMeasurementsUpperArmMonthFragment extends BaseBodyMeasurementsLengthMonthFragment {
    @Override
    public int getLengthInMM(BodyMeasurementsPeriod period) {
        return BodyMeasurementsPeriod.getUpperArmAvg(period);
    }

    @Override
    public List<BodyMeasurementsPeriod> group(BodyMeasurementsCache bodyMeasurementsCache) {
        // Month grouping comes from the cache, so this fragment does no bucketing of its own.
        return bodyMeasurementsCache.getUpperArmGroupByMonth();
    }
}
