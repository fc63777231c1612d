/*
 * Response bean wrapping one EncourageBean, stored and returned by reference; the field stays null
 * until setEncourage is called.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.EncourageBean;

public class EncourageResponseBean extends ResponseBean {

    private EncourageBean encourage;

    public EncourageResponseBean() {
    }

    public EncourageBean getEncourage() {
        return encourage;
    }

    public void setEncourage(EncourageBean encourage) {
        this.encourage = encourage;
    }
}
