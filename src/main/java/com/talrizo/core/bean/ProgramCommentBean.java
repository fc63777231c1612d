/*
 * Extends CommentBean with one int programId that ties a comment to a program.
 */
package com.talrizo.core.bean;

public class ProgramCommentBean extends CommentBean {

    private int programId;

    public ProgramCommentBean() {
    }

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }
}
