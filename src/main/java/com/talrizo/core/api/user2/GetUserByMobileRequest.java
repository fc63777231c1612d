/*
 * Looks up a user by mobile number at /getUserByMobile, sending the given string unchanged as the
 * mobile parameter.
 */
package com.talrizo.core.api.user2;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class GetUserByMobileRequest extends ServiceRequestWithCache {

    String mobile;
    public GetUserByMobileRequest(Context context, String mobile) {
        super(context);
        this.mobile = mobile;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsSet) {
        // The mobile value is passed on with no null check or format check in this class.
        ActionRequest.addToParames(paramsSet, "mobile", this.mobile);
    }

    @Override
    public String getSubUrl() {
        return "/getUserByMobile";
    }
}
