/*
 * Asks for body measurements without any parameters of its own. prepareParams leaves the set as it
 * is, so only the /getBodyMeasurements path fragment sets this call apart from others.
 */
package com.talrizo.core.api.bodymeasurement;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class GetBodyMeasurementsRequest extends ServiceRequest {

    public GetBodyMeasurementsRequest(Context context) {
        super(context);
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsSet) {

    }

    @Override
    public String getSubUrl() {
        return "/getBodyMeasurements";
    }
}
