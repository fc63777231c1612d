/*
 * Sends a feed's numeric id and its uuid to "/cancelPraiseFeed". Both are copied from the FeedBean
 * when the request is constructed.
 */
package com.talrizo.core.praise;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.FeedBean;

import java.util.Set;

public class CancelPraiseFeedRequest extends SnsPlainAction {
    private long feedId;
    private String feedUuid;

    public CancelPraiseFeedRequest(Context context, FeedBean feed) {
        super(context);

        // The feed must be non-null; its values are captured now, so later edits to the feed do
        // not change the request.
        this.feedId = feed.getId();
        this.feedUuid = feed.getUuid();
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsBuffer) {

        paramsBuffer.add(new EntryBean<String, String>("feed_id", ""+this.feedId));
        // The uuid is added as is, with no null check, while the numeric id is first turned into
        // text.
        paramsBuffer.add(new EntryBean<String, String>("feed_uuid", this.feedUuid));

    }

    @Override
    public String getSubUrl() {
        return "/cancelPraiseFeed";
    }
}
