/*
 * Response bean wrapping a single FeedBean, which stays null until setFeed stores a reference.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.FeedBean;

public class FeedResponseBean extends ResponseBean {

    private FeedBean feed;

    public FeedResponseBean() {
    }

    public FeedBean getFeed() {
        return feed;
    }

    public void setFeed(FeedBean feed) {
        this.feed = feed;
    }
}
