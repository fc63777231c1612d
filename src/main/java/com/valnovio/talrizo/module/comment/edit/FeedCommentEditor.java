/*
 * Edits a comment on a feed item. The draft is restored from or stored in CommentCache under the
 * feed id and the replied-to comment id, and sendComment posts it through FeedManager, passing the
 * raw response to the caller's callback.
 */
package com.valnovio.talrizo.module.comment.edit;

import android.content.Context;

import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.valnovio.talrizo.business.CommentCache;

class FeedCommentEditor extends CommentEditor {
    protected FeedCommentEditor(long feedId, Long toCommentId) {
        super(feedId, toCommentId);
    }

    @Override
    void clearCache() {
        // Storing null under the same keys drops the draft.
        CommentCache.getInstance().cacheFeedComment(targetId, this.toCommentId, null);
    }

    @Override
    void saveCache() {
        CommentCache.getInstance().cacheFeedComment(targetId, this.toCommentId, getComment());
    }

    @Override
    CommentBean onCreateComment(long targetId, Long toCommentId) {
        CommentBean cacheBean = CommentCache.getInstance().getFeedCommentCache(targetId, toCommentId);
        // No cached draft: start a plain CommentBean whose id is the feed id, with the reply
        // target as given (null allowed).
        if (cacheBean == null) {
            cacheBean = new CommentBean();
            cacheBean.setId(targetId);
            cacheBean.setToCommentId(toCommentId);
        }
        return cacheBean;
    }

    @Override
    protected void sendComment(Context context, final ResponseCallback callback) {
        FeedManager.getInstance().requestCommentFeed(context, targetId, getComment(), new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                // A null callback makes the send fire-and-forget.
                if (callback != null) {
                    callback.onActionFinish(responseBean);
                }
            }
        });
    }
}
