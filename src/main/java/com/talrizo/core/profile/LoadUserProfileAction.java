/*
 * Builds a profile request for one user: the id given to the constructor is sent as the user_id
 * parameter to the /loadUserProfile endpoint.
 */
package com.talrizo.core.profile;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LoadUserProfileAction extends ServiceRequest {

    private long userId;
    public LoadUserProfileAction(Context context, long userId){
        super(context);
        this.userId = userId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The long becomes its decimal string by concatenation, e.g. 42 is sent as "42"; being
        // primitive, it is always present.
        ActionRequest.addToParames(params, "user_id", ""+userId);
    }

    @Override
    public String getSubUrl() {
        return "/loadUserProfile";
    }
}
