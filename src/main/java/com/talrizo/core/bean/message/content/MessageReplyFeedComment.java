/*
 * Holds the ids that Message.messageReplyFeedComment parses for a reply on a feed. Only toUserId
 * is boxed, so it can be null, and unboxing it into a long then throws NullPointerException; the
 * other ids read 0 when unset.
 */
package com.talrizo.core.bean.message.content;

public class MessageReplyFeedComment extends MessageContent {

    private long feedId;
    private long commentId;
    private long toCommentId;
    private Long toUserId;

    public MessageReplyFeedComment() {
    }

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getToCommentId() {
        return toCommentId;
    }

    public void setToCommentId(long toCommentId) {
        this.toCommentId = toCommentId;
    }

    public Long getToUserId() {
        return toUserId;
    }

    public void setToUserId(Long toUserId) {
        this.toUserId = toUserId;
    }
}
