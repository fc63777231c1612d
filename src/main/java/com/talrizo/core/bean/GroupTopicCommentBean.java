/*
 * Comment record extending CommentBean with the id of the group topic it was posted under.
 */
package com.talrizo.core.bean;

public class GroupTopicCommentBean extends CommentBean {

    private long topicId;

    public GroupTopicCommentBean() {
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }
}
