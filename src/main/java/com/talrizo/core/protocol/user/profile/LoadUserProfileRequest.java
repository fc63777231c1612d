/*
 * Fetches one user's profile through a GET request to "/loadUserProfile", keyed by a numeric user
 * id.
 */
package com.talrizo.core.protocol.user.profile;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserGetRequest;

import java.util.Set;

public class LoadUserProfileRequest extends BaseUserGetRequest {
    private long userId;
    public LoadUserProfileRequest(Context context, long userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public String getSubUrl() {
        return "/loadUserProfile";
    }

    /**
     * Concatenation turns the long into its decimal text, so user 42 is sent as user_id "42". An
     * id of 0 is still sent, as "0".
     */
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        addToParames(params, "user_id", "" + userId);
    }
}
