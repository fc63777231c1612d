package com.valnovio.talrizo.module.body.length.thigh;

import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.business.common.BodyMeasurementsCache;
import com.valnovio.talrizo.module.body.length.BaseBodyMeasurementsLengthWeekFragment;

import java.util.List;

/**
 * Week view of the thigh chart. Each point is the thigh average of one week group from the cache.
 */
public class BodyMeasurementsThighWeekFragment extends BaseBodyMeasurementsLengthWeekFragment {
    @Override
    public int getLengthInMM(BodyMeasurementsPeriod period) {
        return BodyMeasurementsPeriod.getThighAvg(period);
    }

    @Override
    public List<BodyMeasurementsPeriod> group(BodyMeasurementsCache bodyMeasurementsCache) {
        return bodyMeasurementsCache.getThighGroupByWeek();
    }
}
