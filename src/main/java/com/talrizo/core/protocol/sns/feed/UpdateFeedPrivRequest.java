/*
 * Builds the POST request to /updateFeedPriv, which sets the priv flag of one feed.
 */
package com.talrizo.core.protocol.sns.feed;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

/**
 URL地址：/updateFeedPriv
 请求方式：post

 请求参数：

 feed_id   :  long
 更新的feed的ID

 priv："1" 或 "0"
 更新后feed的priv属性
 **/
public class UpdateFeedPrivRequest extends BaseSnsPostRequest {

    private long feedId;
    private boolean priv;

    public UpdateFeedPrivRequest(Context context, long feedId, boolean priv) {
        super(context);

        this.feedId = feedId;
        this.priv = priv;
    }

    @Override
    public String getSubUrl() {
        return "/updateFeedPriv";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> bindData) {
        // The boolean is encoded as "1" for true and "0" for false, matching the documented
        // values. feed_id is always sent alongside it as decimal text.
        addToParames(bindData, "priv", priv ? "1" : "0");
        addToParames(bindData, "feed_id", "" + this.feedId);
    }
}
