/*
 * Loads a further page of praise records from "/loadMorePraiseTopic". The boxed topicId and userId
 * are optional filters, while lastId and pageSize are primitives and always go out, so each call
 * continues from the last id of the previous page.
 */
package com.talrizo.core.network.group.topic;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class LoadMorePraiseTopic extends SnsBaseAction {
    
    private Long topicId;
    private Long userId;
    /**
     * This is a primitive, so it cannot be left out; the caller must pass a real boundary value,
     * because 0 is sent as "0".
     */
    private long lastId;
    private int pageSize;

    public LoadMorePraiseTopic(Context context, Long topicId, Long userId, long lastId, int pageSize) {
        super(context);
        this.topicId = topicId;
        this.userId = userId;
        this.lastId = lastId;
        this.pageSize = pageSize;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The filters are optional; a null topicId or userId leaves out its key, so the "null"
        // text is never sent.
        if (this.topicId != null)
            params.add(new EntryBean<String, String>("topic_id", ""+this.topicId));
        if (this.userId != null)
            params.add(new EntryBean<String, String>("user_id", ""+this.userId));
        params.add(new EntryBean<String, String>("last_id", ""+this.lastId));
        params.add(new EntryBean<String, String>("page_size", "" + this.pageSize));
    }

    @Override
    public String getSubUrl() {
        return "/loadMorePraiseTopic";
    }
}
