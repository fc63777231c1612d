package com.valnovio.talrizo.module.body.length.thigh;

import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.business.common.BodyMeasurementsCache;
import com.valnovio.talrizo.module.body.length.BaseBodyMeasurementsLengthYearFragment;

import java.util.List;

/**
 * Year view of the thigh chart. Each point is the thigh average of one year group from the cache.
 */
public class BodyMeasurementsThighYearFragment  extends BaseBodyMeasurementsLengthYearFragment {
    @Override
    public int getLengthInMM(BodyMeasurementsPeriod period) {
        return BodyMeasurementsPeriod.getThighAvg(period);
    }

    @Override
    public List<BodyMeasurementsPeriod> group(BodyMeasurementsCache bodyMeasurementsCache) {
        return bodyMeasurementsCache.getThighGroupByYear();
    }
}
