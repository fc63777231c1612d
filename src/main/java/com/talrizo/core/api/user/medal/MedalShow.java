/*
 * Requests the medals shown for the user whose id is given at construction, from the medal/getShow
 * path.
 */
package com.talrizo.core.api.user.medal;

import android.content.Context;

import com.talrizo.core.api.user.ServicePointRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class MedalShow extends ServicePointRequest {
    private long userId;

    public MedalShow(Context context, long userId) {
        super(context);
        this.userId = userId;

    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> parames) {
        // The id goes out as decimal text under user_id (for example 10001L gives "10001"), with
        // no check of its value.
        ActionRequest.addToParames(parames, "user_id", "" + this.userId);
    }

    @Override
    public String getSubUrl() {
        return "/medal/getShow";
    }

}
