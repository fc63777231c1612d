/*
 * Response bean holding one list of FeedBean under data; the list reference is kept as given and
 * starts null.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.FeedBean;
import java.util.List;

public class FeedPageResponseBean extends ResponseBean {

    private List<FeedBean> data;

    public FeedPageResponseBean() {
    }

    public List<FeedBean> getData() {
        return data;
    }

    public void setData(List<FeedBean> data) {
        this.data = data;
    }
}
