/*
 * Response carrying a list of PayProgramBean; that type has no import, so it resolves in this same
 * package.
 */
package com.talrizo.core.bean.response;

import java.util.List;

public class ListPayProgramsResponseBean extends ResponseBean {

    private List<PayProgramBean> payPrograms;

    public ListPayProgramsResponseBean() {
        super();
    }

    public List<PayProgramBean> getPayPrograms() {
        return this.payPrograms;
    }

    public void setPayPrograms(List<PayProgramBean> payPrograms) {
        this.payPrograms = payPrograms;
    }
}
