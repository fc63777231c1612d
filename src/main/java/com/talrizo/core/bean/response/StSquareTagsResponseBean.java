/*
 * Response holding a list of square tags and a Boolean last flag. setLast overrides the
 * ResponseBean setter but writes this class's own field, and getLast reads that field.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.StSquareTagBean;

import java.util.List;

public class StSquareTagsResponseBean extends ResponseBean{
    private Boolean last;
    private List<StSquareTagBean> tags;

    public StSquareTagsResponseBean() {
    }

    public Boolean getLast() {
        return this.last;
    }

    public List<StSquareTagBean> getTags() {
        return this.tags;
    }

    @Override
    public void setLast(Boolean last) {
        this.last = last;
    }

    public void setTags(List<StSquareTagBean> tags) {
        this.tags = tags;
    }
}
