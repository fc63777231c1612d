package com.talrizo.core.bean.message.content;

import java.util.List;

public class MessageTopicTips extends MessageContent {

    private List<Object> points;
    private long topicId;

    public MessageTopicTips() {
    }

    public List<Object> getPoints() {
        return points;
    }

    public void setPoints(List<Object> points) {
        this.points = points;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }
}
