/*
 * Holds the from and to user ids that Message.messageFollow parses from a message's content; both
 * sit beside the userId inherited from MessageContent.
 */
package com.talrizo.core.bean.message.content;

public class MessageFollow extends MessageContent {

    private long fromUserId;
    private long toUserId;

    public MessageFollow() {
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public long getToUserId() {
        return toUserId;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }
}
