/*
 * Describes one daily entry of a program: its own id, the owning program's id, a video id, content
 * text and a breakAfter number.
 */
package com.talrizo.core.bean;

public class ProgramDailyBean extends BaseBean {

    private int videoId;
    private int id;
    private String content;
    private int programId;
    /**
     * An int that defaults to 0 when unset; this class gives it no unit or meaning.
     */
    private int breakAfter;

    public ProgramDailyBean() {
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public int getBreakAfter() {
        return breakAfter;
    }

    public void setBreakAfter(int breakAfter) {
        this.breakAfter = breakAfter;
    }
}
