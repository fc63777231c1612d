/*
 * Response bean pairing a list of GroupTopicCommentBean with a total count, both stored by
 * reference and null until set.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.GroupTopicCommentBean;
import java.util.List;

public class GroupTopicCommentsResponseBean extends ResponseBean {

    private List<GroupTopicCommentBean> comments;
    /**
     * A boxed Integer set apart from the list, so it may differ from comments.size(), and unboxing
     * it while unset throws NullPointerException.
     */
    private Integer total;

    public GroupTopicCommentsResponseBean() {
    }

    public List<GroupTopicCommentBean> getComments() {
        return comments;
    }

    public void setComments(List<GroupTopicCommentBean> comments) {
        this.comments = comments;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
