/*
 * Fetches one topic from "/getTopicById", sending the stored topic id under the plain key "id".
 */
package com.talrizo.core.network.group.topic;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class GetTopicById extends SnsBaseAction {
    
    private long topicId;

    public GetTopicById(Context context, long topicId) {
        super(context);
        this.topicId = topicId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The key here is "id", not "topic_id" as in the praise requests, so copying a key from
        // those classes would send the wrong name.
        params.add(new EntryBean<String, String>("id", ""+this.topicId));
    }

    @Override
    public String getSubUrl() {
        return "/getTopicById";
    }
}
