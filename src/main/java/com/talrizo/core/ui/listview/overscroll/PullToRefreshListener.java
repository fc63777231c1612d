package com.talrizo.core.ui.listview.overscroll;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A PullRefreshListener driving a PullToRefreshHeader, which attachHeader puts in its list's
 * header.
 */
abstract class PullToRefreshListener implements PullRefreshListener {

    static void attachHeader(PullToRefreshHeader header, FrameLayout.LayoutParams layoutParams,
                             LinearLayout.LayoutParams containerLayoutParams) {
        header.listView.headerView.setContent(header, layoutParams, containerLayoutParams);
    }
}
