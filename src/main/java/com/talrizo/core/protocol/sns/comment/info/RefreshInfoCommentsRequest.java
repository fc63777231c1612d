/*
 * Builds a GET request to /refreshInfoComments that sends an info id and a page size. Unlike the
 * load-more request, it carries no last_id.
 */
package com.talrizo.core.protocol.sns.comment.info;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class RefreshInfoCommentsRequest extends BaseSnsGetRequest {

    private int infoId;
    private int count;

    public RefreshInfoCommentsRequest(Context context, int infoId, int count) {
        super(context);
        this.infoId = infoId;
        this.count = count;
    }

    @Override
    public String getSubUrl() {
       return "/refreshInfoComments";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // count is sent as page_size. For example, infoId 5 and count 20 give info_id=5 and
        // page_size=20.
        params.add(new EntryBean<String, String>("info_id", "" + infoId));
        params.add(new EntryBean<String, String>("page_size", "" + count));
    }
}
