/*
 * Records which user took part in a topic and when, as plain fields over BaseBean.
 */
package com.talrizo.core.bean;

public class PartakeTopicBean extends BaseBean {

    private long topicId;
    private long updateTime;
    /**
     * Boxed Long, so it can be null, unlike topicId and updateTime, which default to 0.
     */
    private Long userId;

    public PartakeTopicBean() {
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
