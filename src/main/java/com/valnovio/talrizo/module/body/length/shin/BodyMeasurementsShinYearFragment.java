package com.valnovio.talrizo.module.body.length.shin;

import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.business.common.BodyMeasurementsCache;
import com.valnovio.talrizo.module.body.length.BaseBodyMeasurementsLengthYearFragment;

import java.util.List;

/**
 * Year view of the shin chart. Each point is the shin average of one year group from the cache.
 */
public class BodyMeasurementsShinYearFragment  extends BaseBodyMeasurementsLengthYearFragment {
    @Override
    public int getLengthInMM(BodyMeasurementsPeriod period) {
        return BodyMeasurementsPeriod.getShinAvg(period);
    }

    @Override
    public List<BodyMeasurementsPeriod> group(BodyMeasurementsCache bodyMeasurementsCache) {
        return bodyMeasurementsCache.getShinGroupByYear();
    }
}
