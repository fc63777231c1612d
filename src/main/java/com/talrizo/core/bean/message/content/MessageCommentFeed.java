/*
 * Holds the feed and comment ids that Message.messageCommentFeed parses from a message's content,
 * beside the userId inherited from MessageContent.
 */
package com.talrizo.core.bean.message.content;

public class MessageCommentFeed extends MessageContent {

    private long feedId;
    private long commentId;

    public MessageCommentFeed() {
    }

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }
}
