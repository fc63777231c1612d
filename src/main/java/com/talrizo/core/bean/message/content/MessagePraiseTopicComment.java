/*
 * Holds the topic, praise and comment ids that Message.messagePraiseTopicComment parses from a
 * message's content, beside the inherited userId; all three are long values that read 0 until set.
 */
package com.talrizo.core.bean.message.content;

public class MessagePraiseTopicComment extends MessageContent {

    private long topicId;
    private long praiseId;
    private long commentId;

    public MessagePraiseTopicComment() {
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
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
