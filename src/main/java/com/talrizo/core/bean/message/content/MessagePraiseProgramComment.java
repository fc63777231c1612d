package com.talrizo.core.bean.message.content;

/**
 * Links a praise to a comment on a program. programId is an int while commentId and praiseId are
 * longs, so keep those types when mapping.
 */
public class MessagePraiseProgramComment extends MessageContent {

    private long commentId;
    private long praiseId;
    private int programId;

    public MessagePraiseProgramComment() {
        super();
    }

    public long getCommentId() {
        return this.commentId;
    }

    public long getPraiseId() {
        return this.praiseId;
    }

    public int getProgramId() {
        return this.programId;
    }

    /**
     * @param commentId
     *            the commentId to set
     */
    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    /**
     * @param praiseId
     *            the praiseId to set
     */
    public void setPraiseId(long praiseId) {
        this.praiseId = praiseId;
    }

    /**
     * @param programId
     *            the programId to set
     */
    public void setProgramId(int programId) {
        this.programId = programId;
    }

}
