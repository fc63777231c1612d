/*
 * Response bean pairing a list of InfoCommentBean with a total count, both stored by reference and
 * null until set.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.InfoCommentBean;
import java.util.List;

public class InfoCommentsResponseBean extends ResponseBean {

    private List<InfoCommentBean> comments;
    /**
     * A boxed Integer set apart from the list, so it may differ from comments.size(), and unboxing
     * it while unset throws NullPointerException.
     */
    private Integer total;

    public InfoCommentsResponseBean() {
    }

    public List<InfoCommentBean> getComments() {
        return comments;
    }

    public void setComments(List<InfoCommentBean> comments) {
        this.comments = comments;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
