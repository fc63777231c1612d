/*
 * Response carrying a single long, lastFollowFeedId, which reads 0 until setLastFollowFeedId
 * stores a value.
 */
package com.talrizo.core.bean.response;

public class InfosChangeResponseBean extends ResponseBean {

    private long lastFollowFeedId;

    public InfosChangeResponseBean() {
        super();
    }

    public long getLastFollowFeedId() {
        return this.lastFollowFeedId;
    }
    public void setLastFollowFeedId(long lastFollowFeedId) {
        this.lastFollowFeedId = lastFollowFeedId;
    }
}
