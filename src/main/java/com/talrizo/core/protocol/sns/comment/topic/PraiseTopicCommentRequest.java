/*
 * Builds the POST request to /praiseTopicComment, which praises one comment. It identifies the
 * topic, the comment and the user who wrote the comment.
 */
package com.talrizo.core.protocol.sns.comment.topic;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

/**
 URL地址：/praiseTopicComment
 请求方式：post

 请求参数：

 topic_id :  long
 动态实例ID

 id     :  long
 评价实例ID

 comment_user_id    :  long
 评论作者用户ID
 **/
public class PraiseTopicCommentRequest extends BaseSnsPostRequest {

    private long topicId;
    private long id;
    private long commentUserId;

    public PraiseTopicCommentRequest(Context context, long topicId, long id, long commentUserId) {
        super(context);
        this.topicId = topicId;
        this.id = id;
        this.commentUserId = commentUserId;
    }

    @Override
    public String getSubUrl() {
        return "/praiseTopicComment";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> bindData) {
        // All three ids are always sent through addToParames as decimal text, for example topicId
        // 7 becomes "7". None of them is checked for zero here.
        addToParames(bindData, "topic_id", "" + this.topicId);
        addToParames(bindData, "id", "" + this.id);
        addToParames(bindData, "comment_user_id", "" + this.commentUserId);
    }

}
