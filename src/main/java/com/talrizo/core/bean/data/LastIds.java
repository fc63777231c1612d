/*
 * Tracks the highest follow-feed id seen; the setter keeps the larger of the new and stored
 * values, so the id never goes down.
 */
package com.talrizo.core.bean.data;

import com.talrizo.core.bean.BaseBean;

public class LastIds extends BaseBean {
    private long lastFollowFeedId;

    public long getLastFollowFeedId() {
        return lastFollowFeedId;
    }

    public void setLastFollowFeedId(long lastId) {
        this.lastFollowFeedId = Math.max(lastId, this.lastFollowFeedId);
    }
}
