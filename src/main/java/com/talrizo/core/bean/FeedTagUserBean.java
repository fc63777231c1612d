/*
 * Link record tying a user id to a feed tag id, with its own row id; all three are primitive
 * longs, so an unset value reads as 0.
 */
package com.talrizo.core.bean;

public class FeedTagUserBean extends BaseBean {

    private long id;
    private long userId;
    private long tagId;

    public FeedTagUserBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }
}
