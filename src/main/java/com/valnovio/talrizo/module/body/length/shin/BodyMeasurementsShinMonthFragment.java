package com.valnovio.talrizo.module.body.length.shin;

import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.business.common.BodyMeasurementsCache;
import com.valnovio.talrizo.module.body.length.BaseBodyMeasurementsLengthMonthFragment;

import java.util.List;

/**
 * Month view of the shin chart. Each point is the shin average of one month group from the
 * cache.
 */
public class BodyMeasurementsShinMonthFragment extends BaseBodyMeasurementsLengthMonthFragment {
    @Override
    public int getLengthInMM(BodyMeasurementsPeriod period) {
        return BodyMeasurementsPeriod.getShinAvg(period);
    }

    @Override
    public List<BodyMeasurementsPeriod> group(BodyMeasurementsCache bodyMeasurementsCache) {
        return bodyMeasurementsCache.getShinGroupByMonth();
    }
}
