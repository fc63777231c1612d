package com.talrizo.core.ui.listview.overscroll;

/**
 * Implementations start a refresh, report a height, and update a HeaderImpl from its top offset
 * and state flags.
 */
public interface PullRefreshListener {
    public void onRefresh();

    public int getRefreshHeight();

    public void updateRefreshHeader(HeaderImpl header, int top, boolean aboveThreshold, boolean loading);

}
