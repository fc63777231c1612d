/*
 * Records a user's thanks on a topic, with creation time as a Date, and isThanked reads the thank
 * flag.
 */
package com.talrizo.core.bean;

import java.util.Date;

public class PraiseTopicBean extends BaseBean {

    private long id;
    private long topicId;
    private long userId;
    /**
     * A Date rather than a long; it is null until set, and the getter hands back the same mutable
     * object.
     */
    private Date createTime;
    private int thank;

    public PraiseTopicBean() {
    }

    /**
     * Accepts null: the result is true only when praise is non-null and thank equals 1. Any other
     * value, including the default 0, gives false.
     */
    public static boolean isThanked(PraiseTopicBean praise) {
        return praise != null && praise.getThank() == 1;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getThank() {
        return thank;
    }

    public void setThank(int thank) {
        this.thank = thank;
    }
}
