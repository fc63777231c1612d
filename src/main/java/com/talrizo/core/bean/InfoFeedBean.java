/*
 * Feed entry with its own long id, the int id of an info item and a creation time.
 */
package com.talrizo.core.bean;

import java.util.Date;

public class InfoFeedBean extends BaseBean {

    private long id;
    private int infoId;
    /**
     * A Date, unlike the long createTime of FollowBean and GroupTopicBean; it is null until set.
     */
    private Date createTime;

    public InfoFeedBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getInfoId() {
        return infoId;
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
