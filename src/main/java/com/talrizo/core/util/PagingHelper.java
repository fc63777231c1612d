/*
 * Adapts a screen's LoadMoreListener to LoadMoreUtil. bind registers a LoadMoreUtil listener whose
 * onStartLoadMore passes the RecyclerView and a local callback to the screen. The screen's
 * onLoadFinished result goes on to LoadMoreUtil's setLoadMoreFinished.
 */
package com.talrizo.core.util;

import com.talrizo.core.ui.recyclerview.RecyclerView;

/**
 * RecyclerView load-more (LoadMoreUtil) under the names some screens use.
 */
public class PagingHelper {

    public interface LoadMoreCallback {
        void onLoadFinished(boolean success, boolean hasMore);
    }

    public interface LoadMoreListener {
        void onLoadMore(RecyclerView recyclerView, LoadMoreCallback callback);
    }

    public interface Pager {
        void setHasMore(boolean hasMore);
    }

    public static Pager bind(RecyclerView rv, int pageSize, final LoadMoreListener listener) {
        final LoadMoreUtil.LoadMoreController c = LoadMoreUtil.setListViewSupportLoadMore(rv, pageSize, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView recyclerView, final LoadMoreUtil.LoadMoreCallback callback) {
                listener.onLoadMore(recyclerView, new LoadMoreCallback() {
                    @Override
                    public void onLoadFinished(boolean success, boolean hasMore) {
                        callback.setLoadMoreFinished(success, hasMore);
                    }
                });
            }
        });
        // The Pager exposes only setHasMore, forwarded to the LoadMoreUtil controller c; the rest
        // of that controller stays out of callers' reach.
        return new Pager() {
            @Override
            public void setHasMore(boolean hasMore) {
                c.setHasMore(hasMore);
            }
        };
    }
}
