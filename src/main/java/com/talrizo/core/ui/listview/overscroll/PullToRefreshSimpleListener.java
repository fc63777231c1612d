package com.talrizo.core.ui.listview.overscroll;

/**
 * Told when the user pulls a PullToRefreshListView far enough and lets go.
 */
public interface PullToRefreshSimpleListener {
    void onRefresh();
}
