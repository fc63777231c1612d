/*
 * Records a user's thanks on a feed item with a long creation time, and isThanked reads the thank
 * flag.
 */
package com.talrizo.core.bean;

public class PraiseFeedBean extends BaseBean {

    private long id;
    private long feedId;
    private long userId;
    /**
     * A long here, whereas PraiseTopicBean holds its createTime as a Date.
     */
    private long createTime;
    private int thank;

    public PraiseFeedBean() {
    }

    /**
     * Accepts null: the result is true only for a non-null bean whose thank is exactly 1. A new
     * bean has thank 0, so it gives false.
     */
    public static boolean isThanked(PraiseFeedBean praise) {
        return praise != null && praise.getThank() == 1;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getThank() {
        return thank;
    }

    public void setThank(int thank) {
        this.thank = thank;
    }
}
