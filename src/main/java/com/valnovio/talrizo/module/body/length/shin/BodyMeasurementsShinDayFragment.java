package com.valnovio.talrizo.module.body.length.shin;

import com.talrizo.core.bean.body.BodyMeasurementsPeriod;
import com.talrizo.core.business.common.BodyMeasurementsCache;
import com.valnovio.talrizo.module.body.length.BaseBodyMeasurementsLengthDayFragment;

import java.util.List;

/**
 * Day view of the shin chart. The base class plots, for each day period from the cache, the value
 * getLengthInMM returns.
 */
public class BodyMeasurementsShinDayFragment extends BaseBodyMeasurementsLengthDayFragment {
    @Override
    public int getLengthInMM(BodyMeasurementsPeriod period) {
        return BodyMeasurementsPeriod.getShinAvg(period);
    }

    @Override
    public List<BodyMeasurementsPeriod> group(BodyMeasurementsCache bodyMeasurementsCache) {
        return bodyMeasurementsCache.getShinGroupByDay();
    }
}
