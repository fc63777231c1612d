/*
 * Requests the next page of info feeds after a given id from /loadMoreInfoFeeds, sending the last
 * id and the page size.
 */
package com.talrizo.core.info.feed;

import android.content.Context;

import com.talrizo.core.api.media.InfoBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class LoadMoreInfoFeedsAction extends InfoBaseAction {

    private long lastId;
    private int pageSize;

    public LoadMoreInfoFeedsAction(Context context, long lastId, int pageSize) {
        super(context);
        this.lastId = lastId;
        this.pageSize = pageSize;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Both fields are always sent as decimal strings; for example, lastId 1024 and pageSize 20
        // give last_id=1024 and page_size=20.
        params.add(new EntryBean<String, String>("last_id", "" + lastId));
        params.add(new EntryBean<String, String>("page_size", "" + pageSize));
    }

    @Override
    public String getSubUrl() {
        return "/loadMoreInfoFeeds";
    }
}
