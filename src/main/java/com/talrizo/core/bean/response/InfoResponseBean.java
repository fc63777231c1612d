/*
 * Response bean wrapping a single InfoBean, which stays null until setInfo stores a reference.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.InfoBean;

public class InfoResponseBean extends ResponseBean {

    private InfoBean info;

    public InfoResponseBean() {
    }

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }
}
