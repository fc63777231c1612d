/*
 * Response bean holding a list of MedalBean as medalList; the setter stores the caller's list
 * itself, not a copy.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.MedalBean;
import java.util.List;

public class MedalsResponseBean extends ResponseBean {

    private List<MedalBean> medalList;

    public MedalsResponseBean() {
    }

    public List<MedalBean> getMedalList() {
        return medalList;
    }

    public void setMedalList(List<MedalBean> medalList) {
        this.medalList = medalList;
    }
}
