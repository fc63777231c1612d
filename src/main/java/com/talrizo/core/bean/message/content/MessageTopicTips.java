/*
 * Holds a topic id and an int points value that Message.messageTopicTips parses from a message's
 * content, beside the inherited userId.
 */
package com.talrizo.core.bean.message.content;

public class MessageTopicTips extends MessageContent {

    private long topicId;
    private int points;

    public MessageTopicTips() {
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
