/*
 * Builds a GET request to /loadMoreInfoComments that asks for a further batch of an info item's
 * comments. It uses the id of a known comment as the position to continue from. Because all three
 * fields are primitives, each is always sent.
 */
package com.talrizo.core.protocol.sns.comment.info;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class LoadMoreInfoCommentsRequest extends BaseSnsGetRequest {

    private int infoId;
    private long lastId;
    private int count;

    public LoadMoreInfoCommentsRequest(Context context, int infoId, long lastId, int count) {
        super(context);
        this.infoId = infoId;
        this.lastId = lastId;
        this.count = count;
    }

    @Override
    public String getSubUrl() {
       return "/loadMoreInfoComments";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("info_id", "" + infoId));
        // count is sent under the name page_size, and lastId as last_id. For example, infoId 5,
        // lastId 120 and count 10 give info_id=5, page_size=10 and last_id=120.
        params.add(new EntryBean<String, String>("page_size", "" + count));
        params.add(new EntryBean<String, String>("last_id", "" + lastId));
    }
}
