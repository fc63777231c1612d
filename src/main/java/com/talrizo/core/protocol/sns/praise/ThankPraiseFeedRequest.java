/*
 * Builds a POST request to /thankPraiseFeed that thanks someone for praising a feed. It carries
 * three long ids: praiseFeedId, feedId and whoPraiseId.
 */
package com.talrizo.core.protocol.sns.praise;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

/**
 * 感谢某个feed对自己的点赞
 */

public class ThankPraiseFeedRequest extends BaseSnsPostRequest {

    private long feedId, praiseFeedId, whoPraiseId;

    /**
     * The constructor takes praiseFeedId before feedId, unlike the field order; all three are
     * long, so swapped arguments still compile.
     */
    public ThankPraiseFeedRequest(Context context, long praiseFeedId, long feedId, long whoPraiseId) {
        super(context);
        this.praiseFeedId = praiseFeedId;
        this.feedId = feedId;
        this.whoPraiseId = whoPraiseId;
    }

    @Override
    public String getSubUrl() {
        return "/thankPraiseFeed";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("praise_feed_id","" + praiseFeedId));
        params.add(new EntryBean<String, String>("feed_id","" + feedId));
        params.add(new EntryBean<String, String>("who_praise_id","" + whoPraiseId));
    }
}
