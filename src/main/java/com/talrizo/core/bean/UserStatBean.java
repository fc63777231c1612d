/*
 * Holds a user's fans, follow and feed counts, a relation code and two int flags, with static
 * tests for the relation and the flags. Each test returns false for a null bean, so callers need
 * no separate null check.
 */
package com.talrizo.core.bean;

public class UserStatBean extends BaseBean {

    private long userId;
    private int fansCount;
    private int followCount;
    private int relation;
    private int feedCount;
    private int v;
    private int vip;

    public UserStatBean() {
    }

    /** relation: 0 none, 1 this user is followed, 2 follows back only, 3 mutual. */
    public static boolean isFollowed(UserStatBean stat) {
        // Both 1 and 3 count as followed; 0, 2 and any other code give false.
        return stat != null && (stat.getRelation() == 1 || stat.getRelation() == 3);
    }

    public static boolean isV(UserStatBean stat) {
        // Only the value 1 counts, and every other value reads as false, as in isVip.
        return stat != null && stat.getV() == 1;
    }

    public static boolean isVip(UserStatBean stat) {
        return stat != null && stat.getVip() == 1;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public int getFeedCount() {
        return feedCount;
    }

    public void setFeedCount(int feedCount) {
        this.feedCount = feedCount;
    }

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }
}
