/*
 * Builds the GET request to /getFeedById, which fetches one feed by its id.
 */
package com.talrizo.core.protocol.sns.feed;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

/**
 URL地址：/getFeedById
 请求方式：get

 请求参数：
 id   :  long
 **/
public class GetFeedRequest extends BaseSnsGetRequest {

    private long feedId;

    public GetFeedRequest(Context context, long feedId) {
        super(context);
        this.feedId = feedId;
    }

    @Override
    public String getSubUrl() {
        return "/getFeedById";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> bindData) {
        // The field is called feedId here but goes out under the plain key "id". It is always
        // present because it is a primitive long.
        bindData.add(new EntryBean<String, String>("id", "" + this.feedId));
    }
}
