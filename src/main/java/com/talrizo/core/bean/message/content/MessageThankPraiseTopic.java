/*
 * Holds the topic id and praiseTopicId that Message.messageThankPraiseTopic parses from a
 * message's content, beside the inherited userId; both read 0 until set.
 */
package com.talrizo.core.bean.message.content;

public class MessageThankPraiseTopic extends MessageContent {

    private long topicId;
    private long praiseTopicId;

    public MessageThankPraiseTopic() {
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public long getPraiseTopicId() {
        return praiseTopicId;
    }

    public void setPraiseTopicId(long praiseTopicId) {
        this.praiseTopicId = praiseTopicId;
    }
}
