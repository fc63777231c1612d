/*
 * Holds the sender and topic ids that Message.messageEliteTopic parses from a message's content,
 * beside the userId inherited from MessageContent.
 */
package com.talrizo.core.bean.message.content;

public class MessageEliteTopic extends MessageContent {

    private long senderId;
    private long topicId;

    public MessageEliteTopic() {
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }
}
