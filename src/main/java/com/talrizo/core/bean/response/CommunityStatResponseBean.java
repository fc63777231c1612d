package com.talrizo.core.bean.response;

import com.talrizo.core.bean.FeedBean;
import java.util.List;

public class CommunityStatResponseBean extends ResponseBean {

    private int totalFeeds;
    private long totalPartakeInfos;
    private String favInfo;
    private List<FeedBean> feeds;
    private List<Object> publishTopics;
    private List<Object> partakeTopics;
    private List<Object> partakeInfos;
    private long totalPublishTopics;
    private long totalPartakeTopics;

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

    public List<Object> getPublishTopics() {
        return publishTopics;
    }

    public void setPublishTopics(List<Object> publishTopics) {
        this.publishTopics = publishTopics;
    }

    public List<Object> getPartakeTopics() {
        return partakeTopics;
    }

    public void setPartakeTopics(List<Object> partakeTopics) {
        this.partakeTopics = partakeTopics;
    }

    public List<Object> getPartakeInfos() {
        return partakeInfos;
    }

    public void setPartakeInfos(List<Object> partakeInfos) {
        this.partakeInfos = partakeInfos;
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
}
