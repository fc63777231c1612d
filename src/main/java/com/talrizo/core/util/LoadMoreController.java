package com.talrizo.core.util;

import android.widget.AbsListView;

import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.listview.overscroll.PullToRefreshImpl;

import java.lang.ref.WeakReference;

/**
 * Load-more for list views (the RecyclerView form is LoadMoreUtil): when the last row shows, a
 * full first page is there, more may follow and nothing is loading, the loader is asked for the
 * next page and reports back through finish(success, hasMore).
 */
public class LoadMoreController implements LoadMoreHelper.Controller {

    public interface Loader {
        void load(LoadMoreController controller);
    }

    private final WeakReference<AbsListView> listRef;
    private final int pageSize;
    private final Loader loader;
    private volatile boolean loading;
    private volatile boolean hasMore = true;

    public LoadMoreController(AbsListView list, int pageSize, Loader loader) {
        this.listRef = new WeakReference<AbsListView>(list);
        this.pageSize = pageSize;
        this.loader = loader;
        AbsListView.OnScrollListener l = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (!loading && hasMore && total >= LoadMoreController.this.pageSize && first + visible >= total) {
                    start();
                }
            }
        };
        if (list instanceof PullToRefreshImpl) {
            ((PullToRefreshImpl) list).addOnScrollListener(l);
        } else {
            list.setOnScrollListener(l);
        }
    }

    private void start() {
        loading = true;
        showLoading(true);
        loader.load(this);
    }

    private void showLoading(boolean show) {
        AbsListView list = listRef.get();
        if (list instanceof PullToRefreshImpl) {
            ((PullToRefreshImpl) list).setLoading(show);
        }
    }

    /** Ends the current load; a failed load keeps hasMore as it was so scrolling can retry. */
    public void finish(final boolean success, final boolean more) {
        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    hasMore = more;
                }
                loading = false;
                showLoading(false);
            }
        });
    }

    @Override
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
