/*
 * Posts to /praiseFeedComment with the feed id, the comment id under the key "id" and
 * commentUserId as comment_user_id, all as decimal strings.
 */
package com.talrizo.core.h.sns.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class PraiseFeedComment  extends SnsPlainAction {

    long commentId;
    long feedId;
    long commentUserId;

    /**
     * All three ids are primitives, so each is always sent; a zero id, for example, goes out as
     * "0" rather than being skipped.
     */
    public PraiseFeedComment(Context context, long feedId, long commentId, long commentUserId) {
        super(context);
        this.feedId = feedId;
        this.commentId = commentId;
        this.commentUserId = commentUserId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "feed_id", "" + this.feedId);
        ActionRequest.addToParames(params, "id", "" + this.commentId);
        ActionRequest.addToParames(params, "comment_user_id", "" + this.commentUserId);
    }

    @Override
    public String getSubUrl() {
        return "/praiseFeedComment";
    }
}
