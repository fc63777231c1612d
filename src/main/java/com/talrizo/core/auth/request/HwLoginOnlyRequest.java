/*
 * Builds the "/hwLoginOnly" call, which carries a union id and an access token under the
 * camel-case keys hwUnionId and accessToken.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class HwLoginOnlyRequest extends ServiceRequestWithCache {

    public HwLoginOnlyRequest(Context context, String hwUnionId, String accessToken) {
        super(context);
        this.hwUnionId = hwUnionId;
        this.accessToken = accessToken;
    }

    private String hwUnionId, accessToken;

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> set) {
        // Only null is skipped here. An empty string is still added, unlike with the trim checks
        // in the verify-code requests.
        if (hwUnionId != null) {
            set.add(new EntryBean<>("hwUnionId", hwUnionId));
        }
        if (accessToken != null) {
            set.add(new EntryBean<>("accessToken", accessToken));
        }
    }

    @Override
    public String getSubUrl() {
        return "/hwLoginOnly";
    }
}
