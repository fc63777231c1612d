/*
 * Carries per-program counters keyed by programId: play, comment and praise counts. All fields are
 * plain values with no checks, and unset counts read as 0.
 */
package com.talrizo.core.bean;

public class ProgramStatBean extends BaseBean {

    private int programId;
    private long playCount;
    private long commentCount;
    private long praiseCount;

    public long getCommentCount() {
        return commentCount;
    }

    public long getPlayCount() {
        return playCount;
    }

    public long getPraiseCount() {
        return praiseCount;
    }

    public int getProgramId() {
        return programId;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public void setPraiseCount(long praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }
}
