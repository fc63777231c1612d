/*
 * Describes a titled, typed group of program ids.
 */
package com.talrizo.core.bean;

import java.util.List;

public class ProgramSubjectBean extends BaseBean {

    private int type;
    /**
     * The setter stores the list and the getter returns that same list, so changes through either
     * reference reach this bean.
     */
    private List<Integer> programIds;
    private String title;

    public ProgramSubjectBean() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Integer> getProgramIds() {
        return programIds;
    }

    public void setProgramIds(List<Integer> programIds) {
        this.programIds = programIds;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
