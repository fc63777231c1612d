/*
 * Response bean holding a list of StSquareUserBean under data, stored and returned as the same
 * reference, null until set.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.StSquareUserBean;
import java.util.List;

public class StSquareUsersResponseBean extends ResponseBean {

    private List<StSquareUserBean> data;

    public StSquareUsersResponseBean() {
    }

    public List<StSquareUserBean> getData() {
        return data;
    }

    public void setData(List<StSquareUserBean> data) {
        this.data = data;
    }
}
