package com.talrizo.core.bean.message.content;

/**
 * Message content that carries a feed id and its author id. Both stay 0 until set.
 */
public class MessageAtFeed extends MessageContent {

    private long feedId;
    private long authorId;

    public MessageAtFeed() {
        super();
    }

    public long getAuthorId() {
        return this.authorId;
    }

    public long getFeedId() {
        return this.feedId;
    }

    /**
     * @param authorId
     *            the authorId to set
     */
    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    /**
     * @param feedId
     *            the feedId to set
     */
    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

}
