/*
 * Response bean that gathers community statistics: counts of feeds, partaken infos and published
 * and partaken topics, each beside a list of the matching beans, plus a favInfo string. Each count
 * is set on its own, so nothing here keeps it equal to the size of its list, and every list starts
 * null rather than empty. Setters store the caller's list reference itself, so later changes to
 * that list show through the getters.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.InfoPartakeBean;
import com.talrizo.core.bean.TopicBean;
import com.talrizo.core.bean.TopicPartakeBean;
import java.util.List;

public class CommunityStatResponseBean extends ResponseBean {

    /**
     * An int where the other totals are long, so this one cannot hold a count above
     * Integer.MAX_VALUE.
     */
    private int totalFeeds;
    private long totalPartakeInfos;
    private String favInfo;
    private List<FeedBean> feeds;
    private long totalPublishTopics;
    private long totalPartakeTopics;
    private List<TopicBean> publishTopics;
    /**
     * Holds TopicPartakeBean items while publishTopics holds TopicBean, so the two topic lists are
     * of different types and cannot be merged as they are.
     */
    private List<TopicPartakeBean> partakeTopics;
    private List<InfoPartakeBean> partakeInfos;

    public CommunityStatResponseBean() {
    }

    public int getTotalFeeds() {
        return totalFeeds;
    }

    public void setTotalFeeds(int totalFeeds) {
        this.totalFeeds = totalFeeds;
    }

    public long getTotalPartakeInfos() {
        return totalPartakeInfos;
    }

    public void setTotalPartakeInfos(long totalPartakeInfos) {
        this.totalPartakeInfos = totalPartakeInfos;
    }

    public String getFavInfo() {
        return favInfo;
    }

    public void setFavInfo(String favInfo) {
        this.favInfo = favInfo;
    }

    public List<FeedBean> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<FeedBean> feeds) {
        this.feeds = feeds;
    }

    public long getTotalPublishTopics() {
        return totalPublishTopics;
    }

    public void setTotalPublishTopics(long totalPublishTopics) {
        this.totalPublishTopics = totalPublishTopics;
    }

    public long getTotalPartakeTopics() {
        return totalPartakeTopics;
    }

    public void setTotalPartakeTopics(long totalPartakeTopics) {
        this.totalPartakeTopics = totalPartakeTopics;
    }

    public List<TopicBean> getPublishTopics() {
        return publishTopics;
    }

    public void setPublishTopics(List<TopicBean> publishTopics) {
        this.publishTopics = publishTopics;
    }

    public List<TopicPartakeBean> getPartakeTopics() {
        return partakeTopics;
    }

    public void setPartakeTopics(List<TopicPartakeBean> partakeTopics) {
        this.partakeTopics = partakeTopics;
    }

    public List<InfoPartakeBean> getPartakeInfos() {
        return partakeInfos;
    }

    public void setPartakeInfos(List<InfoPartakeBean> partakeInfos) {
        this.partakeInfos = partakeInfos;
    }
}
