/*
 * Builds the POST request that withdraws a praise from a topic comment. It sends only the praise
 * instance id to the /cancelPraiseTopicComment sub-URL, through the getSubUrl and prepareParams
 * hooks.
 */
package com.talrizo.core.protocol.sns.comment.topic;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

/**
 URL地址：/cancelPraiseTopicComment
 请求方式：post

 请求参数：

 id     :  long
 点赞实例ID
 **/
public class CancelPraiseTopicCommentRequest extends BaseSnsPostRequest {

    long id;

    public CancelPraiseTopicCommentRequest(Context context, long id) {
        super(context);
        this.id = id;
    }

    @Override
    public String getSubUrl() {
        return "/cancelPraiseTopicComment";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> bindData) {
        // The primitive id always goes out, turned into decimal text by string concatenation, so
        // 42 becomes "42" and 0 becomes "0".
        addToParames(bindData, "id", "" +id);
    }

}
