package com.valnovio.talrizo.module.body.length.bust;

import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.business.common.BodyMeasurementsCache;
import com.valnovio.talrizo.module.body.length.BaseBodyMeasurementsLengthMonthFragment;

import java.util.List;

/**
 * Month view of the bust chart. Each point is the bust average of one month group from the
 * cache.
 */
public class BodyMeasurementsBustMonthFragment extends BaseBodyMeasurementsLengthMonthFragment {
    @Override
    public int getLengthInMM(BodyMeasurementsPeriod period) {
        return BodyMeasurementsPeriod.getBustAvg(period);
    }

    @Override
    public List<BodyMeasurementsPeriod> group(BodyMeasurementsCache bodyMeasurementsCache) {
        return bodyMeasurementsCache.getBustGroupByMonth();
    }
}
