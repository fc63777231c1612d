/*
 * Adapts screens' load-more listeners to two mechanisms. RecyclerView setups go through
 * onRecyclerView, which wraps a Step into a LoadMoreUtil listener. ListView setups build a
 * LoadMoreController whose loader calls the screen. In each path the screen gets a small callback
 * whose one method forwards success and hasMore to the mechanism's own finish call. For a
 * ListView, setup takes an OnLoadMoreListener and attach takes a LoadMoreListener.
 */
package com.talrizo.core.util;

import com.talrizo.core.ui.listview.overscroll.ListView;
import com.talrizo.core.ui.recyclerview.RecyclerView;

/**
 * Load-more under the names older screens use: setup/attach on a RecyclerView (through
 * LoadMoreUtil) or on a pull-to-refresh ListView (through LoadMoreController). The listener
 * interfaces hold both forms of onLoadMore; a screen overrides the one for its view.
 */
public interface LoadMoreHelper {

    void setHasMore(boolean hasMore);

    /**
     * The ListView setups return the LoadMoreController itself, which implements this.
     */
    interface Controller extends LoadMoreHelper {
    }

    interface LoadMoreCallback {
        void onLoadFinished(boolean success, boolean hasMore);
    }

    interface Callback {
        void finish(boolean success, boolean hasMore);
    }

    interface DoneListener {
        void onDone(boolean success, boolean hasMore);
    }

    /**
     * Both methods do nothing by default; on a ListView the callback is then never called, so the
     * controller stays loading and asks for no further page.
     */
    interface LoadMoreListener {
        default void onLoadMore(RecyclerView recyclerView, LoadMoreCallback callback) {
        }

        default void onLoadMore(ListView listView, DoneListener doneListener) {
        }
    }

    interface OnLoadMoreListener {
        default void onLoadMore(RecyclerView recyclerView, LoadMoreCallback callback) {
        }

        default void onLoadMore(ListView listView, Callback callback) {
        }
    }

    /**
     * The returned Controller only forwards setHasMore to the LoadMoreUtil controller c.
     */
    static Controller onRecyclerView(RecyclerView rv, int pageSize, final Step step) {
        final LoadMoreUtil.LoadMoreController c = LoadMoreUtil.setListViewSupportLoadMore(rv, pageSize, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView recyclerView, final LoadMoreUtil.LoadMoreCallback callback) {
                step.run(recyclerView, new LoadMoreCallback() {
                    @Override
                    public void onLoadFinished(boolean success, boolean hasMore) {
                        callback.setLoadMoreFinished(success, hasMore);
                    }
                });
            }
        });
        return new Controller() {
            @Override
            public void setHasMore(boolean hasMore) {
                c.setHasMore(hasMore);
            }
        };
    }

    /** One load-more step on a RecyclerView. */
    interface Step {
        void run(RecyclerView recyclerView, LoadMoreCallback callback);
    }

    /**
     * The two setup overloads differ only in listener type; each forwards the RecyclerView and the
     * callback unchanged.
     */
    static Controller setup(RecyclerView rv, int pageSize, final LoadMoreListener listener) {
        return onRecyclerView(rv, pageSize, new Step() {
            @Override
            public void run(RecyclerView recyclerView, LoadMoreCallback callback) {
                listener.onLoadMore(recyclerView, callback);
            }
        });
    }

    static Controller setup(RecyclerView rv, int pageSize, final OnLoadMoreListener listener) {
        return onRecyclerView(rv, pageSize, new Step() {
            @Override
            public void run(RecyclerView recyclerView, LoadMoreCallback callback) {
                listener.onLoadMore(recyclerView, callback);
            }
        });
    }

    /**
     * Same as setup with an OnLoadMoreListener.
     */
    static Controller attach(RecyclerView rv, int pageSize, OnLoadMoreListener listener) {
        return setup(rv, pageSize, listener);
    }

    static Controller setup(final ListView listView, int pageSize, final OnLoadMoreListener listener) {
        // The top-level LoadMoreController is named in full, apart from
        // LoadMoreUtil.LoadMoreController used on RecyclerViews.
        return new com.talrizo.core.util.LoadMoreController(listView, pageSize, new com.talrizo.core.util.LoadMoreController.Loader() {
            @Override
            public void load(final com.talrizo.core.util.LoadMoreController controller) {
                listener.onLoadMore(listView, new Callback() {
                    @Override
                    public void finish(boolean success, boolean hasMore) {
                        // finish applies the result on the UI thread; a failed load leaves hasMore
                        // unchanged, so the next scroll to the end tries again.
                        controller.finish(success, hasMore);
                    }
                });
            }
        });
    }

    static Controller attach(final ListView listView, int pageSize, final LoadMoreListener listener) {
        return new com.talrizo.core.util.LoadMoreController(listView, pageSize, new com.talrizo.core.util.LoadMoreController.Loader() {
            @Override
            public void load(final com.talrizo.core.util.LoadMoreController controller) {
                listener.onLoadMore(listView, new DoneListener() {
                    @Override
                    public void onDone(boolean success, boolean hasMore) {
                        // Same hand-off as setup, through a DoneListener instead of a Callback.
                        controller.finish(success, hasMore);
                    }
                });
            }
        });
    }
}
