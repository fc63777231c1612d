/*
 * Response bean pairing a list of ProgramCommentBean with a total count, both stored by reference
 * and null until set.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.ProgramCommentBean;
import java.util.List;

public class ProgramCommentsResponseBean extends ResponseBean {

    private List<ProgramCommentBean> comments;
    /**
     * A boxed Integer set apart from the list, so it may differ from comments.size(), and unboxing
     * it while unset throws NullPointerException.
     */
    private Integer total;

    public ProgramCommentsResponseBean() {
    }

    public List<ProgramCommentBean> getComments() {
        return comments;
    }

    public void setComments(List<ProgramCommentBean> comments) {
        this.comments = comments;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
