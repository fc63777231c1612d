/*
 * Message content tying a point count to a feed id; both are zero until set.
 */
package com.talrizo.core.bean.message.content;

public class MessageFeedTips extends MessageContent {

    private long feedId;
    /**
     * An int, so the count must fit the int range.
     */
    private int points;
    public MessageFeedTips() {
        super();
    }
    public long getFeedId() {
        return this.feedId;
    }
    public int getPoints() {
        return this.points;
    }
    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }
    public void setPoints(int points) {
        this.points = points;
    }

}
