/*
 * Holds programSubjects as a single String, which this class never parses into ProgramSubjectBean
 * objects.
 */
package com.talrizo.core.bean;

public class RecommendProgramBean extends BaseBean {

    private String programSubjects;

    public RecommendProgramBean() {
    }

    public String getProgramSubjects() {
        return programSubjects;
    }

    public void setProgramSubjects(String programSubjects) {
        this.programSubjects = programSubjects;
    }
}
