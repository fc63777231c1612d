/*
 * Adapts LoadMoreUtil the same way as PagingHelper.bind, under other names: each load request
 * reaches an OnLoadMore listener, and Callback.complete forwards success and hasMore to
 * setLoadMoreFinished.
 */
package com.talrizo.core.util;

import com.talrizo.core.ui.recyclerview.RecyclerView;

/**
 * RecyclerView load-more (LoadMoreUtil) under the names some screens use.
 */
public class PagingUtil {

    public interface Callback {
        void complete(boolean success, boolean hasMore);
    }

    public interface OnLoadMore {
        void onLoadMore(RecyclerView recyclerView, Callback callback);
    }

    /**
     * Unlike PagingHelper, returns the LoadMoreUtil controller itself, so callers can use all of
     * it.
     */
    public static LoadMoreUtil.LoadMoreController attach(RecyclerView rv, int pageSize, final OnLoadMore listener) {
        return LoadMoreUtil.setListViewSupportLoadMore(rv, pageSize, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView recyclerView, final LoadMoreUtil.LoadMoreCallback callback) {
                listener.onLoadMore(recyclerView, new Callback() {
                    @Override
                    public void complete(boolean success, boolean hasMore) {
                        callback.setLoadMoreFinished(success, hasMore);
                    }
                });
            }
        });
    }
}
