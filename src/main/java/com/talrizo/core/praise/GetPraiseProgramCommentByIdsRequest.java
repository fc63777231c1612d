/*
 * Sends a collection of ids to "/getPraiseProgramCommentByIds", adding each one under the shared
 * "id" key.
 */
package com.talrizo.core.praise;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Collection;
import java.util.Set;

public class GetPraiseProgramCommentByIdsRequest extends SnsBaseAction {
    /**
     * Stored by reference, so its contents are read only when prepareParams runs.
     */
    Collection<Long> ids;

    public GetPraiseProgramCommentByIdsRequest(Context context, Collection<Long> ids) {
        super(context);
        this.ids = ids;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsBuffer) {
        // A null collection yields no parameters; for ids 4, 9 and 12 three "id" entries are
        // added, each as decimal text.
        if(this.ids!=null)
            for(Long id : ids) {
                ActionRequest.addToParames(paramsBuffer, "id", ""+id);
            }
    }

    @Override
    public String getSubUrl() {
        return "/getPraiseProgramCommentByIds";
    }
}
