/*
 * Response bean holding a list of FeedTagUserBean under data, stored and returned as the same
 * reference, null until set.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.FeedTagUserBean;
import java.util.List;

public class FeedTagUsersResponseBean extends ResponseBean {

    private List<FeedTagUserBean> data;

    public FeedTagUsersResponseBean() {
    }

    public List<FeedTagUserBean> getData() {
        return data;
    }

    public void setData(List<FeedTagUserBean> data) {
        this.data = data;
    }
}
