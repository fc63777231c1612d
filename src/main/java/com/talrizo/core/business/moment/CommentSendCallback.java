/*
 * Completes a comment send. When the server accepts the comment, the cached feed's comment count
 * rises by one. If a nonzero id came back, a local copy of the comment is cached and put first in
 * that feed's comment list, and listeners are told that comments changed. The caller's callback
 * runs last on every path, success or failure.
 */
package com.talrizo.core.business.moment;

import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.FeedCommentBean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.StSquareCommentHintResponseBean;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

class CommentSendCallback
        implements ActionTask.ResultCallback<IdResponseBean> {
    final CommentSendTask task;

    CommentSendCallback(CommentSendTask task) {
        this.task = task;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, IdResponseBean resp) {
        // All three checks must pass. A failed transport result, a null bean or a failed business
        // result skips every cache change and goes straight to the caller.
        if ((response.isSuccess()) && (resp != null) && (resp.isSuccess())) {
            FeedBean feed = this.task.feedManager.getCachedFeed(this.task.feedId);
            if (feed != null) {
                feed.setCommentCount(feed.getCommentCount() + 1L);
            }
            // With an id of 0 the count still rises, but no local comment is cached or listed.
            if (resp.getId() != 0L) {
                // The sent CommentBean is copied into a FeedCommentBean and then given the local
                // time, the current user's id, the new id and the feed id.
                FeedCommentBean commentBean = JsonUtil.copyBean(this.task.comment, FeedCommentBean.class);
                commentBean.setCreateTime(System.currentTimeMillis());
                commentBean.setUserId(ContextManager.getInstance().getCurrentUser().getId());
                commentBean.setId(resp.getId());
                commentBean.setFeedId(this.task.feedId);

                StSquareCommentHintResponseBean stHint = this.task.feedManager.getStSquareCommentHint(this.task.feedId);
                if (stHint != null) {
                    commentBean.setStRating(stHint.getLastRating());
                }
                this.task.feedManager.commentCache.put(resp.getId(), commentBean);
                // Ids are inserted at index 0 so the newest comment comes first. A feed with no
                // list yet gets a new one registered in commentIdsByFeedId.
                List<Long> list = this.task.feedManager.commentIdsByFeedId.get(this.task.feedId);
                if (list == null) {
                    list = new ArrayList();
                    this.task.feedManager.commentIdsByFeedId.put(this.task.feedId, list);
                }
                list.add(0, resp.getId());
            }
            NotificationCenter.getInstance().notify("NOTIFICATION_COMMENT_UPDATE", null);
        }
        if (this.task.callback != null)
            this.task.callback.actionFinished(request, response, resp);
    }
}
