/*
 * Loads several training history records by id from /loadUserTrainingHistories, adding a separate
 * id parameter for each element of the collection.
 */
package com.talrizo.core.api.training;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Collection;
import java.util.Set;

public class LoadUserTrainingHistoriesRequest extends ServiceRequest {

    Collection<Long> ids;

    public LoadUserTrainingHistoriesRequest(Context context, Collection<Long> ids) {
        super(context);
        this.ids = ids;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsSet) {
        // A null collection adds nothing. Ids 5 and 9 give two entries, id=5 and id=9. A null
        // element would be sent as the text null, because concatenation does not check for it.
        if (ids!=null) {
            for(Long id : ids) {
                ActionRequest.addToParames(paramsSet, "id", ""+id);
            }
        }
    }

    @Override
    public String getSubUrl() {
        return "/loadUserTrainingHistories";
    }
}
