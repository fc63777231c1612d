/*
 * Holds the topic and praise ids that Message.messagePraiseTopic parses from a message's content,
 * beside the userId inherited from MessageContent.
 */
package com.talrizo.core.bean.message.content;

public class MessagePraiseTopic extends MessageContent {

    private long topicId;
    private long praiseId;

    public MessagePraiseTopic() {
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
}
