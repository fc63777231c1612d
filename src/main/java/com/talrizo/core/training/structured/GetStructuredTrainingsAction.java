/*
 * Lists the structured trainings of one user from /getStructuredTrainings. An optional org flag
 * adds org=1 when true.
 */
package com.talrizo.core.training.structured;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class GetStructuredTrainingsAction extends ServiceRequest {

    private long userId;
    private boolean org;

    public GetStructuredTrainingsAction(Context context, long userId, boolean org){
        super(context);
        this.userId = userId;
        this.org = org;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "user_id", "" + userId);
        // False omits the key rather than sending 0; e.g. userId 12 with org false sends only
        // user_id=12.
        if(org) ActionRequest.addToParames(params, "org", "1");
    }

    @Override
    public String getSubUrl() {
        return "/getStructuredTrainings";
    }
}
