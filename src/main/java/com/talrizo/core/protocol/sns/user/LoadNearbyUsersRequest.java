/*
 * Builds a GET request to /loadNearbyUsers on the user-protocol base class rather than the SNS
 * base class, storing the float values s_lat and s_lon.
 */
package com.talrizo.core.protocol.sns.user;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserGetRequest;

import java.util.Set;

public class LoadNearbyUsersRequest extends BaseUserGetRequest {

    private float s_lat;

    private float s_lon;

    /**
     * The two floats are kept as given, in the order s_lat then s_lon.
     */
    public LoadNearbyUsersRequest(Context context, float s_lat, float s_lon) {
        super(context);
        this.s_lat = s_lat;
        this.s_lon = s_lon;
    }

    @Override
    public String getSubUrl() {
        return "/loadNearbyUsers";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
    }
}
