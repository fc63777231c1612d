/*
 * Response bean carrying program as a single String, not a ProgramBean; it is null until set.
 */
package com.talrizo.core.bean.response;

public class ProgramSnapshotResponseBean extends ResponseBean {

    private String program;

    public ProgramSnapshotResponseBean() {
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }
}
