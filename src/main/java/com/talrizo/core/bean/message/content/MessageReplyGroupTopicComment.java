/*
 * Holds the ids that Message.messageReplyGroupTopicComment parses for a reply on a topic. Only
 * toUserId is boxed, so it can be null, and unboxing it into a long then throws
 * NullPointerException; the other ids read 0 when unset.
 */
package com.talrizo.core.bean.message.content;

public class MessageReplyGroupTopicComment extends MessageContent {

    private long topicId;
    private long commentId;
    private long toCommentId;
    private Long toUserId;

    public MessageReplyGroupTopicComment() {
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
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
