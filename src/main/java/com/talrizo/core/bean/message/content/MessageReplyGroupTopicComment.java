package com.talrizo.core.bean.message.content;

public class MessageReplyGroupTopicComment extends MessageContent {

    private long topicId;
    private long commentId;
    private long toUserId;
    private long toCommentId;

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

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public long getToCommentId() {
        return toCommentId;
    }

    public void setToCommentId(long toCommentId) {
        this.toCommentId = toCommentId;
    }
}
