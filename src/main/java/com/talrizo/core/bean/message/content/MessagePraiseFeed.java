/*
 * Holds the feed and praise ids that Message.messagePraiseFeed parses from a message's content,
 * beside the userId inherited from MessageContent.
 */
package com.talrizo.core.bean.message.content;

public class MessagePraiseFeed extends MessageContent {

    private long feedId;
    private long praiseId;

    public MessagePraiseFeed() {
    }

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public long getPraiseId() {
        return praiseId;
    }

    public void setPraiseId(long praiseId) {
        this.praiseId = praiseId;
    }
}
