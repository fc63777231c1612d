/*
 * Holds the ids that Message.messageReplyInfoComment parses, with infoId as an int. Only toUserId
 * is boxed, so it can be null, and unboxing it into a long then throws NullPointerException; the
 * other ids read 0 when unset.
 */
package com.talrizo.core.bean.message.content;

public class MessageReplyInfoComment extends MessageContent {

    private long commentId;
    private long toCommentId;
    private int infoId;
    private Long toUserId;

    public MessageReplyInfoComment() {
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getToCommentId() {
        return toCommentId;
    }

    public void setToCommentId(long toCommentId) {
        this.toCommentId = toCommentId;
    }

    public int getInfoId() {
        return infoId;
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
    }

    public Long getToUserId() {
        return toUserId;
    }

    public void setToUserId(Long toUserId) {
        this.toUserId = toUserId;
    }
}
