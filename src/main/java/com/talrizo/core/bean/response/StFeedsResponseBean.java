/*
 * Response bean holding a list of StFeedBean under data, stored by reference and null until set.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.StFeedBean;
import java.util.List;

public class StFeedsResponseBean extends ResponseBean {

    private List<StFeedBean> data;

    public StFeedsResponseBean() {
    }

    public List<StFeedBean> getData() {
        return data;
    }

    public void setData(List<StFeedBean> data) {
        this.data = data;
    }
}
