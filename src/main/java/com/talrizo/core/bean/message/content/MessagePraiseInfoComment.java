/*
 * Holds the praise and comment ids as long values and infoId as an int, as parsed by
 * Message.messagePraiseInfoComment from a message's content, beside the inherited userId.
 */
package com.talrizo.core.bean.message.content;

public class MessagePraiseInfoComment extends MessageContent {

    private long praiseId;
    private long commentId;
    private int infoId;

    public MessagePraiseInfoComment() {
    }

    public long getPraiseId() {
        return praiseId;
    }

    public void setPraiseId(long praiseId) {
        this.praiseId = praiseId;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public int getInfoId() {
        return infoId;
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
    }
}
