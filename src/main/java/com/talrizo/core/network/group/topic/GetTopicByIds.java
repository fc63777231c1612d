/*
 * Fetches several topics in one call to "/getTopicByIds". Each id in the collection given at
 * construction goes into the parameter set under the repeated key "id", added through
 * ActionRequest.addToParames rather than directly.
 */
package com.talrizo.core.network.group.topic;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Collection;
import java.util.Set;

public class GetTopicByIds extends SnsBaseAction {
    
    private Collection<Long> topicIds;

    public GetTopicByIds(Context context, Collection<Long> topicIds) {
        super(context);
        this.topicIds = topicIds;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {

        // A null or empty collection sends no "id" entry at all.
        if (this.topicIds != null) { 
            for (Long l : this.topicIds) {
                // A null element throws NullPointerException at l.toString(). The ids are added in
                // the collection's own iteration order.
                ActionRequest.addToParames(params, "id", l.toString());
            }
        }
    }

    @Override
    public String getSubUrl() {
        return "/getTopicByIds";
    }
    
}
