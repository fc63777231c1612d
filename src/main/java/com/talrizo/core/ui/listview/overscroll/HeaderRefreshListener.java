package com.talrizo.core.ui.listview.overscroll;

import android.view.View;

/**
 * Shows the pull state in a PullToRefreshHeader and hands a refresh on to the list's
 * PullToRefreshSimpleListener.
 */
class HeaderRefreshListener extends PullToRefreshListener {
    private final PullToRefreshListView listView;
    private final PullToRefreshHeader header;
    private final int triggerHeight;

    HeaderRefreshListener(PullToRefreshListView listView, PullToRefreshHeader header) {
        this.listView = listView;
        this.header = header;
        this.triggerHeight = listView.dpToPx(50);
    }

    @Override
    public void onRefresh() {
        if (listView.simpleListener != null) {
            listView.simpleListener.onRefresh();
        }
    }

    @Override
    public int getRefreshHeight() {
        return triggerHeight;
    }

    /**
     * top: how far the header is pulled out; refreshing: a refresh runs; animating: the header is
     * springing back on its own.
     */
    @Override
    public void updateRefreshHeader(HeaderImpl headerImpl, final int top, final boolean refreshing, final boolean animating) {
        header.post(new Runnable() {
            @Override
            public void run() {
                if (refreshing) {
                    header.setVisibility(View.VISIBLE);
                    header.progressBar.setVisibility(View.VISIBLE);
                    header.label.setText("正在加载...");
                } else if (!animating) {
                    header.setVisibility(View.VISIBLE);
                    header.progressBar.setVisibility(View.GONE);
                    header.label.setText(top >= triggerHeight ? "松手刷新" : "下拉刷新");
                } else {
                    header.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
}
