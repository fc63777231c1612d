/*
 * Builds a text search over square feeds at the sub-path "/searchSqureFeed". It carries a page
 * index, a page size and a query string.
 */
package com.talrizo.core.stsquare.request;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

/**
 * 搜索Feed
 */
public class SearchSquareFeed extends SnsBaseAction {

    String query;
    int pageIndex;
    int pageSize;

    public SearchSquareFeed(Context context, String query, int pageIndex, int pageSize) {
        super(context);
        this.query = query;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {

        // Keys here are snake_case ("page_index", "page_size"), while SearchStSquareFeedPage uses
        // "pageIndex" and "pageSize".
        ActionRequest.addToParames(params, "page_index", "" + pageIndex);
        ActionRequest.addToParames(params, "page_size", "" + pageSize);
        // The query key is always added. The "" + concatenation turns a null query into the text
        // "null" instead of dropping the key.
        ActionRequest.addToParames(params, "query", "" + query);

    }

    @Override
    public String getSubUrl() {
        return "/searchSqureFeed";
    }
}
