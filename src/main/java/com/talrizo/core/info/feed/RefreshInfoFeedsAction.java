/*
 * Requests a fresh first page of info feeds from /refreshInfoFeeds, sending only the page size.
 */
package com.talrizo.core.info.feed;

import android.content.Context;

import com.talrizo.core.api.media.InfoBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class RefreshInfoFeedsAction extends InfoBaseAction {

    private int pageSize;

    public RefreshInfoFeedsAction(Context context, int pageSize) {
        super(context);
        this.pageSize = pageSize;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // page_size is always sent; a pageSize of 0 or a negative value is passed through as
        // written.
        params.add(new EntryBean<String, String>("page_size", "" + pageSize));
    }

    @Override
    public String getSubUrl() {
        return "/refreshInfoFeeds";
    }
}
