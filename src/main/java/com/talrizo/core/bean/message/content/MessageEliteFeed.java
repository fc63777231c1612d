/*
 * Message content pointing at one feed by an int id, with a sender id preset to a fixed value.
 */
package com.talrizo.core.bean.message.content;

public class MessageEliteFeed extends MessageContent {
    private int feedId;
    /**
     * Initialized to a fixed literal; setSenderId overrides it.
     */
    private long senderId = 246103l;

    public MessageEliteFeed() {
        super();
    }
    public int getFeedId() {
        return this.feedId;
    }

    public long getSenderId() {
        return this.senderId;
    }
    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }
    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }
}
