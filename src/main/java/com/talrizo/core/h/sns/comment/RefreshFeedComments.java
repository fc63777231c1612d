/*
 * Requests a feed's comments with no cursor or page index: feed_id and page_size are always sent,
 * and type only when non-null.
 */
package com.talrizo.core.h.sns.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class RefreshFeedComments extends SnsBaseAction {
    private long feedId;
    private int pageSize;

    private Integer type;

    public RefreshFeedComments(Context context, long feedId, int pageSize, Integer type) {
        super(context);
        this.feedId = feedId;
        this.pageSize = pageSize;
        this.type = type;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("feed_id", "" + this.feedId));
        params.add(new EntryBean<String, String>("page_size", "" + this.pageSize));
        if(this.type != null) {
            ActionRequest.addToParames(params, "type", "" + type);
        }
    }

    /**
     * Convenience constructor that passes a null type, so requests built this way never carry the
     * type param.
     */
    public RefreshFeedComments(Context context, long feedId, int pageSize) {
        this(context, feedId, pageSize, null);
    }

    @Override
    public String getSubUrl() {
        return "/refreshFeedComments";
    }
}
