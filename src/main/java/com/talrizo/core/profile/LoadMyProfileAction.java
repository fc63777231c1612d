/*
 * Requests the current user's profile from the /loadMyProfile endpoint; prepareParams adds no
 * parameters, so no caller input shapes the request.
 */
package com.talrizo.core.profile;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class LoadMyProfileAction extends ServiceRequest {

    public LoadMyProfileAction(Context context){
        super(context);
    }

    @Override
    public String getSubUrl() {
        return "/loadMyProfile";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
    }
}
