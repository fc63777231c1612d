/*
 * Builds a service request for the sub-path "/loadNearbyUsers". The constructor passes the context
 * to ServiceRequest and keeps the latitude and longitude it is given. Its parameter hook adds no
 * entries.
 */
package com.talrizo.core.action.social;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class LoadNearbyUsers extends ServiceRequest {

    private float latitude;
    private float longitude;

    public LoadNearbyUsers(Context appContext, float latitude, float longitude) {
        super(appContext);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String getSubUrl() {
        return "/loadNearbyUsers";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {

    }
}
