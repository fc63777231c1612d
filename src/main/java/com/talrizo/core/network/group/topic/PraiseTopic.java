/*
 * Praises a topic by sending the topic id and its author's id, both given at construction, to
 * "/praiseTopic". The undo request is CancelPraiseTopic, which sends only the topic id.
 */
package com.talrizo.core.network.group.topic;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class PraiseTopic extends SnsPlainAction {
    
    private long topicId;
    private long authorId;

    public PraiseTopic(Context context, long topicId, long authorId) {
        super(context);
        this.topicId = topicId;
        this.authorId = authorId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) { 
        // Both ids are primitives and always sent, so an unknown author goes out as whatever value
        // the caller passed, for example "0".
        params.add(new EntryBean<String, String>("topic_id", "" + this.topicId));
        params.add(new EntryBean<String, String>("author_id", "" + this.authorId));
    }

    @Override
    public String getSubUrl() {
        return "/praiseTopic";
    } 
    
}
