/*
 * Response bean holding a list of ProgramBean; the setter stores the caller's list itself, and it
 * starts null.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.ProgramBean;
import java.util.List;

public class ProgramResponseBean extends ResponseBean {

    private List<ProgramBean> programs;

    public ProgramResponseBean() {
    }

    public List<ProgramBean> getPrograms() {
        return programs;
    }

    public void setPrograms(List<ProgramBean> programs) {
        this.programs = programs;
    }
}
