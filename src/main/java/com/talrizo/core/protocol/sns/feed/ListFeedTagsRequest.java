/*
 * Builds the GET request to /listFeedTags, which takes no parameters.
 */
package com.talrizo.core.protocol.sns.feed;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

/**
 URL地址：/listFeedTags

 请求方式：get

 请求参数：无
 **/
public class ListFeedTagsRequest extends BaseSnsGetRequest {

    public ListFeedTagsRequest(Context context) {
        super(context);
    }

    @Override
    public String getSubUrl() {
        return "/listFeedTags";
    }

    /**
     * The body is empty because the endpoint has no parameters, so nothing is added to bindData
     * here.
     */
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> bindData) {
    }

}
