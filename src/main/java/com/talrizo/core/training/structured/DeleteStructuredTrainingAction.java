/*
 * Deletes one structured training by id, sending it as the id parameter to
 * /deleteStructuredTraining through the cached-request base.
 */
package com.talrizo.core.training.structured;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class DeleteStructuredTrainingAction extends ServiceRequestWithCache {

    /**
     * Package-private and primitive, so the id is always sent; 0 would go out as "0".
     */
    long id;

    public DeleteStructuredTrainingAction(Context context, long id){
        super(context);
        this.id = id;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "id", "" + id);
    }

    @Override
    public String getSubUrl() {
        return "/deleteStructuredTraining";
    }
}
