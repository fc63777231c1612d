package com.talrizo.core.util;

/**
 * Reports the end of one load-more step.
 */
public interface LoadMoreCallback {

    void onLoadFinished(boolean success, boolean hasMore);

    default void onLoadMoreFinished(boolean success, boolean hasMore) {
        onLoadFinished(success, hasMore);
    }
}
