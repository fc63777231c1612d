/*
 * Requests all medals of the user whose id is given at construction, from the point service's
 * medal/getAll path.
 */
package com.talrizo.core.api.user.medal;

import android.content.Context;

import com.talrizo.core.api.user.ServicePointRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class MedalAll extends ServicePointRequest {
    private long userId;

    public MedalAll(Context context, long userId) {
        super(context);
        this.userId = userId;

    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> parames) {
        // The long id is sent as decimal text, so 10001L becomes user_id "10001".
        ActionRequest.addToParames(parames, "user_id", "" + this.userId);
    }

    @Override
    public String getSubUrl() {
        return "/medal/getAll";
    }

}
