/*
 * Response carrying a list of FeedTagBean; getTags returns null until setTags stores a list, which
 * is kept as the same reference.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.FeedTagBean;

import java.util.List;

public class FeedTagsResponseBean extends ResponseBean {

    private List<FeedTagBean> tags;

    public FeedTagsResponseBean() {
        super();
    }

    public List<FeedTagBean> getTags() {
        return this.tags;
    }

    public void setTags(List<FeedTagBean> tags) {
        this.tags = tags;
    }

}
