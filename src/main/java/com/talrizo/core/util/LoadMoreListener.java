package com.talrizo.core.util;

import android.widget.ListView;

/**
 * Asked for the next page of a list view set up by ListViewUtil.
 */
public interface LoadMoreListener {

    void onLoadMore(ListView listView, LoadMoreCallback callback);
}
