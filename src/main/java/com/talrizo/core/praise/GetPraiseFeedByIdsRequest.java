/*
 * Sends a collection of ids to "/getPraiseFeedByIds", one "id" parameter per element. It extends
 * SnsBaseAction, unlike the plain actions used to praise or cancel.
 */
package com.talrizo.core.praise;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Collection;
import java.util.Set;

public class GetPraiseFeedByIdsRequest extends SnsBaseAction {
    /**
     * Held by reference, so changes to the caller's collection before prepareParams runs are
     * reflected.
     */
    Collection<Long> ids;

    public GetPraiseFeedByIdsRequest(Context context, Collection<Long> ids) {
        super(context);
        this.ids = ids;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsBuffer) {
        // A null or empty collection adds nothing; ids 3 and 8 produce two "id" entries, "3" and
        // "8".
        if(this.ids!=null)
            for(Long id : ids) {
                ActionRequest.addToParames(paramsBuffer, "id", ""+id);
            }
    }

    @Override
    public String getSubUrl() {
        return "/getPraiseFeedByIds";
    }
}
