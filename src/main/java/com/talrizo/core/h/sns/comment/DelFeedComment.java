/*
 * Deletes a comment from a feed by sending both ids as strings, comment_id and feed_id, to
 * /delFeedComment.
 */
package com.talrizo.core.h.sns.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class DelFeedComment  extends SnsPlainAction {

    private long commentId;
    private long feedId;

    /**
     * Arguments come as feedId then commentId; both are primitives, so both params are always
     * sent.
     */
    public DelFeedComment(Context context, long feedId, long commentId) {
        super(context);
        this.commentId = commentId;
        this.feedId = feedId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "comment_id", "" + this.commentId);
        ActionRequest.addToParames(params, "feed_id", "" + this.feedId);
    }

    @Override
    public String getSubUrl() {
        return "/delFeedComment";
    }
}
