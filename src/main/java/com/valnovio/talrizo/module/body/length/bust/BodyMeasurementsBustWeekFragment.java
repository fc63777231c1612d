package com.valnovio.talrizo.module.body.length.bust;

import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.business.common.BodyMeasurementsCache;
import com.valnovio.talrizo.module.body.length.BaseBodyMeasurementsLengthWeekFragment;

import java.util.List;

/**
 * Week view of the bust chart. Each point is the bust average of one week group from the cache.
 */
public class BodyMeasurementsBustWeekFragment extends BaseBodyMeasurementsLengthWeekFragment {
    @Override
    public int getLengthInMM(BodyMeasurementsPeriod period) {
        return BodyMeasurementsPeriod.getBustAvg(period);
    }

    @Override
    public List<BodyMeasurementsPeriod> group(BodyMeasurementsCache bodyMeasurementsCache) {
        return bodyMeasurementsCache.getBustGroupByWeek();
    }
}
