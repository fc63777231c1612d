/*
 * Builds a paged search request for "/item/search" that always sends the query text, page index
 * and page size.
 */
package com.talrizo.core.request.item;

import android.content.Context;

import com.talrizo.core.api.mall.MallRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class SearchItemRequest extends MallRequest {

    String query;

    int pageIndex;

    int pageSize;

    public SearchItemRequest(Context context, String query, int pageIndex, int pageSize) {
        super(context);
        this.query = query;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The query is passed through unchanged, with no null or empty check before it is added.
        ActionRequest.addToParames(params, "query", query);
        // Both paging ints are sent as decimal text; an index of 2 with size 20 sends "2" and
        // "20".
        ActionRequest.addToParames(params, "page_index", "" + pageIndex);
        ActionRequest.addToParames(params, "page_size", "" + pageSize);
    }

    @Override
    public String getSubUrl() {
        return "/item/search";
    }
}
