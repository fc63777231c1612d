/*
 * Response holding an array of FeedBean lists, one list per array slot.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.FeedBean;

import java.util.List;

public class FeedsListResponseBean extends ResponseBean {

    /**
     * Null until setFeeds runs.
     */
    List<FeedBean>[] feeds;

    public List<FeedBean>[] getFeeds() {
        return this.feeds;
    }

    public void setFeeds(List<FeedBean>[] feeds) {
        this.feeds = feeds;
    }
}
