/*
 * Response bean pairing a list of FeedCommentBean with a total count, both stored by reference and
 * null until set.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.FeedCommentBean;
import java.util.List;

public class FeedCommentsResponseBean extends ResponseBean {

    private List<FeedCommentBean> comments;
    /**
     * A boxed Integer set apart from the list, so it may differ from comments.size(), and unboxing
     * it while unset throws NullPointerException.
     */
    private Integer total;

    public FeedCommentsResponseBean() {
    }

    public List<FeedCommentBean> getComments() {
        return comments;
    }

    public void setComments(List<FeedCommentBean> comments) {
        this.comments = comments;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
