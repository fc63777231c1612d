/*
 * Follow relation from one user to another, carrying its own id and a creation time.
 */
package com.talrizo.core.bean;

public class FollowBean extends BaseBean {

    private long fromUserId;
    private long toUserId;
    private long id;
    /**
     * Stored as a long number rather than a Date, unlike InfoFeedBean and GroupTopicArticleBean;
     * its unit is not fixed by this class.
     */
    private long createTime;

    public FollowBean() {
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
