/*
 * Response carrying a list of PayVideoBean, a type taken from this same package since it is not
 * imported.
 */
package com.talrizo.core.bean.response;

import java.util.List;

public class ListPayVideosResponseBean extends ResponseBean {
    private List<PayVideoBean> payVideos;

    public ListPayVideosResponseBean() {
        super();
    }

    public List<PayVideoBean> getPayVideos() {
        return payVideos;
    }

    public void setPayVideos(List<PayVideoBean> payVideos) {
        this.payVideos = payVideos;
    }
}
