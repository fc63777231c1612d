/*
 * Social profile response for one user: a favInfo string, a hasPublishInfo flag, and four lists
 * (feeds, partake infos, partake topics and publish topics), each paired with a long total. The
 * totals are stored in fields separate from the lists, and nothing here keeps them equal to the
 * lists' sizes. All members are plain get/set pairs with no derived logic.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.PartakeInfoBean;
import com.talrizo.core.bean.PartakeTopicBean;

import java.util.List;

public class UserSnsProfileResponseBean extends ResponseBean{
    private String favInfo;
    private List<FeedBean> feeds;
    /**
     * Boxed Boolean, so it reads as null until set, whereas the long totals and userId default to
     * 0.
     */
    private Boolean hasPublishInfo;
    private List<PartakeInfoBean> partakeInfos;
    private List<PartakeTopicBean> partakeTopics;
    private List<GroupTopicBean> publishTopics;
    /**
     * Primitive long, so an unset total reads as 0 rather than null, and a caller cannot tell a
     * missing count from an empty one.
     */
    private long totalFeeds;
    private long totalPartakeInfos;
    private long totalPartakeTopics;
    private long totalPublishTopics;
    /**
     * Primitive like the totals, so a response without a user id yields 0.
     */
    private long userId;

    public UserSnsProfileResponseBean() {
    }

    public String getFavInfo() {
        return this.favInfo;
    }

    public List<FeedBean> getFeeds() {
        return this.feeds;
    }

    public Boolean getHasPublishInfo() {
        return this.hasPublishInfo;
    }

    public List<PartakeInfoBean> getPartakeInfos() {
        return this.partakeInfos;
    }

    public List<PartakeTopicBean> getPartakeTopics() {
        return this.partakeTopics;
    }

    public List<GroupTopicBean> getPublishTopics() {
        return this.publishTopics;
    }

    public long getTotalFeeds() {
        return this.totalFeeds;
    }

    public long getTotalPartakeInfos() {
        return this.totalPartakeInfos;
    }

    public long getTotalPartakeTopics() {
        return this.totalPartakeTopics;
    }

    public long getTotalPublishTopics() {
        return this.totalPublishTopics;
    }

    public long getUserId() {
        return this.userId;
    }

    public void setFavInfo(String favInfo) {
        this.favInfo = favInfo;
    }

    /**
     * Replaces only the list. totalFeeds keeps its old value and must be updated separately with
     * setTotalFeeds.
     */
    public void setFeeds(List<FeedBean> feeds) {
        this.feeds = feeds;
    }

    public void setHasPublishInfo(Boolean hasPublishInfo) {
        this.hasPublishInfo = hasPublishInfo;
    }

    public void setPartakeInfos(List<PartakeInfoBean> partakeInfos) {
        this.partakeInfos = partakeInfos;
    }

    public void setPartakeTopics(List<PartakeTopicBean> partakeTopics) {
        this.partakeTopics = partakeTopics;
    }

    public void setPublishTopics(List<GroupTopicBean> publishTopics) {
        this.publishTopics = publishTopics;
    }

    public void setTotalFeeds(long totalFeeds) {
        this.totalFeeds = totalFeeds;
    }

    public void setTotalPartakeInfos(long totalPartakeInfos) {
        this.totalPartakeInfos = totalPartakeInfos;
    }

    public void setTotalPartakeTopics(long totalPartakeTopics) {
        this.totalPartakeTopics = totalPartakeTopics;
    }

    public void setTotalPublishTopics(long totalPublishTopics) {
        this.totalPublishTopics = totalPublishTopics;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
