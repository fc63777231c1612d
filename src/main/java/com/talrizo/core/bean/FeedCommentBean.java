/*
 * Comment record extending CommentBean with the id of the feed entry it was left on.
 */
package com.talrizo.core.bean;

public class FeedCommentBean extends CommentBean {

    private long feedId;

    public FeedCommentBean() {
    }

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }
}
