/*
 * Runnable that sends one comment on a feed. It uploads any local images named by the comment
 * first, and only when that succeeds does it build a CommentFeed request. That request is executed
 * with CommentSendCallback, which updates the caches and then notifies the caller.
 */
package com.talrizo.core.business.moment;

import android.content.Context;

import com.talrizo.core.api.PlainAction;
import com.talrizo.core.h.sns.comment.CommentFeed;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.network.action.ActionTask;

class CommentSendTask
        implements Runnable {
    final FeedManager feedManager;
    final Context context;
    final CommentBean comment;
    final long feedId;
    final ActionTask.ResultCallback callback;

    CommentSendTask(FeedManager feedManager, Context context, CommentBean comment, long feedId, ActionTask.ResultCallback callback) {
        this.feedManager = feedManager;
        this.context = context;
        this.comment = comment;
        this.feedId = feedId;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.feedManager.uploadPhotosLocalMedia(this.context, this.comment.getImage())) {
            FeedBean feed = this.feedManager.getCachedFeed(this.feedId);
            // The feed owner's id is sent only when the feed is cached; otherwise null is passed.
            CommentFeed task = new CommentFeed(this.context, this.feedId, this.comment.getToUserId(), this.comment.getToCommentId(), this.comment.getComment(), this.comment.getImage(), this.comment.getImageDesc(), feed != null ? Long.valueOf(feed.getUserId()) : null, this.comment.getExtra());
            ActionTask.execute(task, IdResponseBean.class, new CommentSendCallback(this));
        } else if (this.callback != null) {
            // A failed upload sends no request and is reported with a null request, a new
            // PlainAction as the response and a null bean. Callers must therefore cope with null
            // arguments.
            this.callback.actionFinished(null, new PlainAction(), null);
        }
    }
}
