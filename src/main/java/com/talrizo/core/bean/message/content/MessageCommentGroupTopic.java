/*
 * Holds the comment and topic ids that Message.messageCommentGroupTopic parses from a message's
 * content, beside the userId inherited from MessageContent.
 */
package com.talrizo.core.bean.message.content;

public class MessageCommentGroupTopic extends MessageContent {

    private long commentId;
    private long topicId;

    public MessageCommentGroupTopic() {
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }
}
