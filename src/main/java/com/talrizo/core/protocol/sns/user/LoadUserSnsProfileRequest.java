/*
 * Builds a GET request to /loadUserSnsProfile that loads one user's SNS profile, keyed by a long
 * user id.
 */
package com.talrizo.core.protocol.sns.user;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class LoadUserSnsProfileRequest extends BaseSnsGetRequest {

    private long userId;

    public LoadUserSnsProfileRequest(Context context, long userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public String getSubUrl() {
        return "/loadUserSnsProfile";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Adds the parameter through the inherited addToParames helper instead of calling
        // params.add directly.
        addToParames(params, "user_id", "" + userId);
    }
}
