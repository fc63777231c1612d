package com.valnovio.talrizo.module.body.length.hips;

import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.business.common.BodyMeasurementsCache;
import com.valnovio.talrizo.module.body.length.BaseBodyMeasurementsLengthMonthFragment;

import java.util.List;

/**
 * Month view of the hips chart. Each point is the hips average of one month group from the
 * cache.
 */
public class BodyMeasurementsHipsMonthFragment extends BaseBodyMeasurementsLengthMonthFragment {
    @Override
    public int getLengthInMM(BodyMeasurementsPeriod period) {
        return BodyMeasurementsPeriod.getHipsAvg(period);
    }

    @Override
    public List<BodyMeasurementsPeriod> group(BodyMeasurementsCache bodyMeasurementsCache) {
        return bodyMeasurementsCache.getHipsGroupByMonth();
    }
}
