/*
 * Response that returns a group topic and a group topic comment side by side. The two fields are
 * independent and stay null until set, and the class relies on the implicit no-argument
 * constructor, since none is declared.
 */
package com.talrizo.core.bean.response;

import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicCommentBean;

public class VoteResponseBean extends ResponseBean {
    private GroupTopicBean groupTopic;
    private GroupTopicCommentBean groupTopicComment;

    public GroupTopicBean getGroupTopic() {
        return this.groupTopic;
    }

    public GroupTopicCommentBean getGroupTopicComment() {
        return this.groupTopicComment;
    }

    public void setGroupTopic(GroupTopicBean groupTopic) {
        this.groupTopic = groupTopic;
    }

    public void setGroupTopicComment(GroupTopicCommentBean groupTopicComment) {
        this.groupTopicComment = groupTopicComment;
    }
}
