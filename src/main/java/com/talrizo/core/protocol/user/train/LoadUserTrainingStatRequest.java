/*
 * Fetches training statistics for one user id by GET; unlike the program and video stats requests
 * in this package, it never adds a TV marker.
 */
package com.talrizo.core.protocol.user.train;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserGetRequest;

import java.util.Set;

public class LoadUserTrainingStatRequest extends BaseUserGetRequest {
    private long userId;

    public LoadUserTrainingStatRequest(Context context, long userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    public String getSubUrl() {
        return "/loadUserTrainingStat";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The long id is turned into a string by concatenation, e.g. 1234 becomes "1234".
        addToParames(params, "user_id", "" + userId);
    }
}
