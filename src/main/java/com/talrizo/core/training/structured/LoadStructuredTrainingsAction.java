/*
 * Loads several structured trainings at once by id from /loadStructuredTrainings. It uses
 * ServiceRequest, while the movement lookup with the same parameter shape uses BaseVideoAction.
 */
package com.talrizo.core.training.structured;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Collection;
import java.util.Set;

public class LoadStructuredTrainingsAction extends ServiceRequest {

    Collection<Long> ids;

    public LoadStructuredTrainingsAction(Context context, Collection<Long> ids){
        super(context);
        this.ids = ids;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // A null or empty collection sends no ids. Each id becomes a separate "id" entry, e.g. [3,
        // 7] yields id=3 and id=7.
        if(ids != null){
            for(Long id : ids) ActionRequest.addToParames(params, "id", "" + id);
        }
    }

    @Override
    public String getSubUrl() {
        return "/loadStructuredTrainings";
    }
}
