/*
 * Holds the feed, praise and comment ids that Message.messagePraiseFeedComment parses from a
 * message's content, beside the inherited userId; all three are long values that read 0 until set.
 */
package com.talrizo.core.bean.message.content;

public class MessagePraiseFeedComment extends MessageContent {

    private long feedId;
    private long praiseId;
    private long commentId;

    public MessagePraiseFeedComment() {
    }

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public long getPraiseId() {
        return praiseId;
    }

    public void setPraiseId(long praiseId) {
        this.praiseId = praiseId;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }
}
