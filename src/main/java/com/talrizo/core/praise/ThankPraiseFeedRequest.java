/*
 * Sends three ids to "/thankPraiseFeed": the praise record, the feed and the user who praised. All
 * three are fixed at construction and added directly to the buffer.
 */
package com.talrizo.core.praise;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class ThankPraiseFeedRequest extends SnsPlainAction {

    /**
     * None of the three ids is validated; 0 or negative values are sent as given.
     */
    private long praiseFeedId;
    private long feedId;
    private long whoPraiseId;

    public ThankPraiseFeedRequest(Context context, long praiseFeedId, long feedId, long whoPraiseId) {
        super(context);

        this.praiseFeedId = praiseFeedId;
        this.feedId = feedId;
        this.whoPraiseId = whoPraiseId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsBuffer) {

        // Each id is written as decimal text, so praise 12, feed 100 and user 5 give "12", "100"
        // and "5".
        paramsBuffer.add(new EntryBean<String, String>("praise_feed_id", ""+this.praiseFeedId));
        paramsBuffer.add(new EntryBean<String, String>("feed_id", ""+this.feedId));
        paramsBuffer.add(new EntryBean<String, String>("who_praise_id", ""+this.whoPraiseId));

    }

    @Override
    public String getSubUrl() {
        return "/thankPraiseFeed";
    }
}
