package com.valnovio.talrizo.module.body.length.shin;

import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.business.common.BodyMeasurementsCache;
import com.valnovio.talrizo.module.body.length.BaseBodyMeasurementsLengthWeekFragment;

import java.util.List;

/**
 * Week view of the shin chart. Each point is the shin average of one week group from the cache.
 */
public class BodyMeasurementsShinWeekFragment extends BaseBodyMeasurementsLengthWeekFragment {
    @Override
    public int getLengthInMM(BodyMeasurementsPeriod period) {
        return BodyMeasurementsPeriod.getShinAvg(period);
    }

    @Override
    public List<BodyMeasurementsPeriod> group(BodyMeasurementsCache bodyMeasurementsCache) {
        return bodyMeasurementsCache.getShinGroupByWeek();
    }
}
