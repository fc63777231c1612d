/*
 * Withdraws a praise on a topic by sending the topic id given at construction as "topic_id" to
 * "/cancelPraiseTopic". PraiseTopic is its counterpart and also sends an author id.
 */
package com.talrizo.core.network.group.topic;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class CancelPraiseTopic extends SnsPlainAction {
    
    private long topicId;

    public CancelPraiseTopic(Context context, long topicId) {
        super(context);
        this.topicId = topicId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) { 
        // The key is "topic_id", matching PraiseTopic, so both calls name the topic the same way.
        params.add(new EntryBean<String, String>("topic_id", "" + this.topicId));
    }

    @Override
    public String getSubUrl() {
        return "/cancelPraiseTopic";
    } 
    
}
