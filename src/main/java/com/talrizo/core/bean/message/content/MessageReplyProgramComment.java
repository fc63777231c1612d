/*
 * Holds the ids that Message.messageReplyProgramComment parses, with programId as an int. Only
 * toUserId is boxed, so it can be null, and unboxing it into a long then throws
 * NullPointerException; the other ids read 0 when unset.
 */
package com.talrizo.core.bean.message.content;

public class MessageReplyProgramComment extends MessageContent {

    private long commentId;
    private long toCommentId;
    private int programId;
    private Long toUserId;

    public MessageReplyProgramComment() {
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

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public Long getToUserId() {
        return toUserId;
    }

    public void setToUserId(Long toUserId) {
        this.toUserId = toUserId;
    }
}
