/*
 * Response carrying a list of SharePosterBean, null until setPosters stores one; getPosters
 * returns that same list object.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.SharePosterBean;

import java.util.List;

public class GetSharePostersResponseBean extends ResponseBean {
    private List<SharePosterBean> posters;

    public GetSharePostersResponseBean() {
        super();
    }

    public List<SharePosterBean> getPosters() {
        return this.posters;
    }
    public void setPosters(List<SharePosterBean> posters) {
        this.posters = posters;
    }
}
