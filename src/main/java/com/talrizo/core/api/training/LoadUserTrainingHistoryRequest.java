/*
 * Loads one training history record by id from /loadUserTrainingHistory. The id is a primitive
 * long and is always sent as decimal text, so id 123 becomes id=123.
 */
package com.talrizo.core.api.training;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LoadUserTrainingHistoryRequest extends ServiceRequest {

    long id;
    public LoadUserTrainingHistoryRequest(Context context, long id) {
        super(context);
        this.id = id;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsSet) {
        ActionRequest.addToParames(paramsSet, "id", ""+id);
    }

    @Override
    public String getSubUrl() {
        return "/loadUserTrainingHistory";
    }
}
