/*
 * Response bean holding a list of FeedBean together with a loadMoreType code, each set by its own
 * setter.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.FeedBean;
import java.util.List;

public class FeedsResponseBean extends ResponseBean {

    private List<FeedBean> feeds;
    /**
     * A nullable Integer, so an unset value is null rather than 0 and must be checked before
     * unboxing.
     */
    private Integer loadMoreType;

    public FeedsResponseBean() {
    }

    public List<FeedBean> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<FeedBean> feeds) {
        this.feeds = feeds;
    }

    public Integer getLoadMoreType() {
        return loadMoreType;
    }

    public void setLoadMoreType(Integer loadMoreType) {
        this.loadMoreType = loadMoreType;
    }
}
