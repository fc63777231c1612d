/*
 * Message content linking two feed ids; both start at zero and are stored and returned as set,
 * with no check between them.
 */
package com.talrizo.core.bean.message.content;

public class MessageThankPraiseFeed extends MessageContent {

    private long feedId;
    /**
     * Separate from feedId; setting one leaves the other untouched.
     */
    private long praiseFeedId;

    public MessageThankPraiseFeed() {
        super();
    }

    public long getFeedId() {
        return this.feedId;
    }

    public long getPraiseFeedId() {
        return this.praiseFeedId;
    }

    /**
     * @param feedId
     *            the feedId to set
     */
    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    /**
     * @param praiseFeedId
     *            the praiseFeedId to set
     */
    public void setPraiseFeedId(long praiseFeedId) {
        this.praiseFeedId = praiseFeedId;
    }

}
