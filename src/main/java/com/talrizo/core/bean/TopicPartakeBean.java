/*
 * Links a topic, by its long topicId, to a long updateTime; both read zero until set and are
 * stored as given.
 */
package com.talrizo.core.bean;

public class TopicPartakeBean extends BaseBean {

    private long updateTime;
    private long topicId;

    public TopicPartakeBean() {
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }
}
