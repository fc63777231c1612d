package com.valnovio.talrizo.module.body.length.bust;

import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.business.common.BodyMeasurementsCache;
import com.valnovio.talrizo.module.body.length.BaseBodyMeasurementsLengthYearFragment;

import java.util.List;

/**
 * Year view of the bust chart. Each point is the bust average of one year group from the cache.
 */
public class BodyMeasurementsBustYearFragment  extends BaseBodyMeasurementsLengthYearFragment {
    @Override
    public int getLengthInMM(BodyMeasurementsPeriod period) {
        return BodyMeasurementsPeriod.getBustAvg(period);
    }

    @Override
    public List<BodyMeasurementsPeriod> group(BodyMeasurementsCache bodyMeasurementsCache) {
        return bodyMeasurementsCache.getBustGroupByYear();
    }
}
