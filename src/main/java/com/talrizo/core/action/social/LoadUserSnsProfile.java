/*
 * Builds a social request to "/loadUserSnsProfile" for one user. The constructor keeps the user
 * id, and the parameter hook writes it as decimal text under "user_id", so 42 becomes "42".
 */
package com.talrizo.core.action.social;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LoadUserSnsProfile extends SnsBaseAction {

    private long userId;

    public LoadUserSnsProfile(Context appContext, long userId) {
        super(appContext);
        this.userId = userId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "user_id", "" + userId);
    }

    @Override
    public String getSubUrl() {
        return "/loadUserSnsProfile";
    }

}
