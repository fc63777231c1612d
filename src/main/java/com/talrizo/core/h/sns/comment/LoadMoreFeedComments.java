/*
 * Fetches a feed's comments that follow a known comment id, using last_id as a cursor instead of a
 * page index, with a page size and an optional type.
 */
package com.talrizo.core.h.sns.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LoadMoreFeedComments extends SnsBaseAction {

    private long feedId;
    private long lastId;
    private int pageSize;

    private Integer type;

    public LoadMoreFeedComments(Context context, long feedId, long lastId, int pageSize, Integer type) {
        super(context);
        this.feedId = feedId;
        this.lastId = lastId;
        this.pageSize = pageSize;
        this.type = type;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("feed_id", "" + this.feedId));
        params.add(new EntryBean<String, String>("page_size", "" + this.pageSize));
        // feedId, lastId and pageSize are primitives and always sent; only type is optional, so a
        // null type omits that key.
        params.add(new EntryBean<String, String>("last_id", "" + this.lastId));
        if(this.type != null) {
            ActionRequest.addToParames(params, "type", "" + type);
        }
    }

    @Override
    public String getSubUrl() {
        return "/loadMoreFeedComments";
    }



}
