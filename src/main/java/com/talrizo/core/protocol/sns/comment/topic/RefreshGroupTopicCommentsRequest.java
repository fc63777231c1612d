/*
 * Builds the GET request to /refreshGroupTopicComments, sending only the topic id and how many
 * comments to return.
 */
package com.talrizo.core.protocol.sns.comment.topic;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

/**
 URL地址：/refreshGroupTopicComments
 请求方式：get

 请求参数：

 topic_id  :  long

 page_size :  int
 **/
public class RefreshGroupTopicCommentsRequest extends BaseSnsGetRequest {

    private long topicId;
    private int pageSize;

    public RefreshGroupTopicCommentsRequest(Context context, long topicId, int pageSize) {
        super(context);
        this.topicId = topicId;
        this.pageSize = pageSize;
    }

    @Override
    public String getSubUrl() {
        return "/refreshGroupTopicComments";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> bindData) {
        // Both primitives are always sent. Unlike the load-more request there is no last_id and no
        // page index, only the topic and the size.
        bindData.add(new EntryBean<String, String>("topic_id", "" + this.topicId));
        bindData.add(new EntryBean<String, String>("page_size", "" + this.pageSize));
    }

}
