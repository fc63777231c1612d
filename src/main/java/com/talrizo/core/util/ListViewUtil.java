/*
 * Connects a LoadMoreListener to a new LoadMoreController: each load request from the controller
 * reaches the listener with the list view and a callback, and onLoadFinished passes success and
 * hasMore back to controller.finish.
 */
package com.talrizo.core.util;

import android.widget.ListView;

/**
 * Load-more for list views, see LoadMoreController.
 */
public class ListViewUtil {

    public static LoadMoreController setupLoadMore(final ListView listView, int pageSize, final LoadMoreListener listener) {
        return new LoadMoreController(listView, pageSize, new LoadMoreController.Loader() {
            @Override
            public void load(final LoadMoreController controller) {
                listener.onLoadMore(listView, new LoadMoreCallback() {
                    @Override
                    public void onLoadFinished(boolean success, boolean hasMore) {
                        controller.finish(success, hasMore);
                    }
                });
            }
        });
    }
}
