/*
 * Builds a ServiceRequestWithCache request for the "/updateDeviceToken" sub-path whose only
 * parameter is "device_token".
 */
package com.talrizo.core.h.j.device;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class UpdateDeviceTokenAction extends ServiceRequestWithCache {
    /**
     * Kept as given and read only when parameters are prepared, so a null token reaches the
     * parameter set unchanged.
     */
    private String deviceToken;

    public UpdateDeviceTokenAction(Context context, String deviceToken) {
        super(context);
        this.deviceToken = deviceToken;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("device_token", this.deviceToken));
    }

    @Override
    public String getSubUrl() {
        return "/updateDeviceToken";
    }
}
