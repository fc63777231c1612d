/*
 * Adds endless-scroll paging to the project's RecyclerView and, through a second set of types, to
 * a plain ListView. For the RecyclerView, LoadMoreController appends a hidden loading footer,
 * watches scrolling, and at the end of the list calls the LoadMoreListener with a
 * LoadMoreFinisher. The listener must call setLoadMoreFinished after each load, since only that
 * clears isLoading, which blocks further requests. A failed load stops scroll-triggered requests
 * until the footer is tapped. The ListView overload adapts ILoadMoreListener to the Loader of the
 * separate LoadMoreController class, forwarding the finish report to its finish method.
 */
package com.talrizo.core.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.recyclerview.RecyclerView;

import java.lang.ref.WeakReference;

public class LoadMoreUtil {

    /**
     * Holds paging state for one RecyclerView; list and footer are held weakly, and loadMore does
     * nothing once either has been collected.
     */
    public static class LoadMoreController {

        private WeakReference<View> footerViewRef;
        private WeakReference<RecyclerView> recyclerViewRef;

        public LoadMoreController(final RecyclerView rv, final int pageSize, LoadMoreListener listener) {
            recyclerViewRef = new WeakReference<>(rv);
            this.listener = listener;

            // The footer is wrapped in a FrameLayout that stays in the list; only the inner view
            // is ever shown or hidden.
            FrameLayout fl = new FrameLayout(rv.getContext());

            View view = LayoutInflater.from(rv.getContext()).inflate(com.talrizo.core.R.layout.common_loading_item, rv.getBelowFooter(), false);
            footerViewRef = new WeakReference<>(view);
            fl.addView(view);
            rv.addBelowFooterView(fl);

            view.setVisibility(View.GONE);

            rv.addOnScrollListener(new RecyclerView.ScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (loadFailed) {
                        return;
                    }
                    // Load more once the end is reached and the list fills a page, has shrunk, or its last child reaches the bottom
                    int lastVisibleItemPosition = recyclerView.getLastVisiblePosition();
                    int itemCount = recyclerView.getAdapter().getItemCount();
                    // Example with 1 header, 1 footer and pageSize 20: the end counts as reached
                    // once position 20 is visible among 22 items, and 22 >= 20 + 1 + 1 loads at
                    // once; shorter lists fall to the checks below.
                    if (lastVisibleItemPosition >= itemCount - recyclerView.getFooterViewsCount() - 1) {
                        if (hasMore) {
                            if (itemCount >= pageSize + recyclerView.getHeaderViewsCount() + recyclerView.getFooterViewsCount()) {
                                loadMore();
                            } else {
                                // In a short list, a count below lastItemCount means rows were
                                // removed since the last load, so another page is fetched; a list
                                // of only headers and footers never loads.
                                if (recyclerView.getAdapter() == null) {
                                } else if (itemCount < lastItemCount) {
                                    loadMore();
                                } else if (!(itemCount - recyclerView.getHeaderViewsCount() - recyclerView.getFooterViewsCount() > 0)) {
                                } else {
                                    // The last child must start below the top edge and reach the
                                    // bottom edge: with height 800, top 700 and bottom 850 a load
                                    // starts, while bottom 790 means the list ends on screen.
                                    View view = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                                    if (view != null && view.getTop() > 0 && view.getTop() <= recyclerView.getHeight() && view.getBottom() >= recyclerView.getHeight()) {
                                        loadMore();
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) { }

            });

            // A tap passes the same loadMore guards, so it does nothing while a load runs or after
            // hasMore turned false.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore();
                }
            });

        }

        /**
         * The footer and its spinner are shown unless the adapter holds exactly one item;
         * isLoading is set before the listener is called so scrolling during the call cannot start
         * a second load.
         */
        private void loadMore() {
            if (isLoading) {
                return;
            }
            RecyclerView rv = recyclerViewRef.get();
            View footerView = footerViewRef.get();
            if (rv != null && footerView != null) {
                if (hasMore) {
                    if (rv.getAdapter().getItemCount() != 1) {
                        footerView.setVisibility(View.VISIBLE);
                        footerView.findViewById(com.talrizo.core.R.id.more_progress).setVisibility(View.VISIBLE);
                    }

                    isLoading = true;
                    listener.onStartLoadMore(rv, new LoadMoreFinisher(this, rv, footerView));
                }
            }
        }

        private LoadMoreListener listener;
        /**
         * These fields are package-private because FinishLoadMoreTask writes them after each load;
         * hasMore starts true so the first scroll to the end can load.
         */
        boolean isLoading;
        boolean hasMore = true;
        boolean loadFailed;
        long lastItemCount;

        /**
         * Turning paging off clears the loading and failure flags at once, while the footer is
         * hidden later on the main thread if it still exists; setting true only re-enables loads.
         */
        public void setHasMore(boolean hasMore) {
            this.hasMore = hasMore;
            if (!hasMore) {
                isLoading = false;
                loadFailed = false;
                final View footerView = footerViewRef.get();
                if (footerView != null) {
                    MainThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            footerView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

    /**
     * pageSize counts data rows only; the scroll check adds header and footer counts to it.
     */
    public static LoadMoreController setListViewSupportLoadMore(RecyclerView recyclerView, int pageSize, LoadMoreListener listener) {
        return new LoadMoreController(recyclerView, pageSize, listener);
    }

    public interface LoadMoreListener {
        //call callback after loaded
        void onStartLoadMore(final RecyclerView recyclerView, LoadMoreCallback callback);
    }

    public interface LoadMoreCallback {
        void setLoadMoreFinished(boolean success, boolean hasMore);
    }

    /** The list-view form: reports the end of one load-more step. */
    public interface ILoadMoreFinishCallback {
        void setLoadMoreFinished(boolean success, boolean hasMore);
    }

    /** The list-view form: asked for the next page. */
    public interface ILoadMoreListener {
        void onStartLoadMore(android.widget.ListView listView, ILoadMoreFinishCallback callback);
    }

    /** Load-more state of a list view; see com.talrizo.core.util.LoadMoreController. */
    public static class LoadMoreChecker extends com.talrizo.core.util.LoadMoreController {
        LoadMoreChecker(android.widget.ListView listView, int pageSize, Loader loader) {
            super(listView, pageSize, loader);
        }
    }

    /**
     * On each load the Loader passes the listener a callback that forwards success and hasMore to
     * controller.finish unchanged.
     */
    public static LoadMoreChecker setListViewSupportLoadMore(final android.widget.ListView listView, int pageSize, final ILoadMoreListener listener) {
        return new LoadMoreChecker(listView, pageSize, new com.talrizo.core.util.LoadMoreController.Loader() {
            @Override
            public void load(final com.talrizo.core.util.LoadMoreController controller) {
                listener.onStartLoadMore(listView, new ILoadMoreFinishCallback() {
                    @Override
                    public void setLoadMoreFinished(boolean success, boolean hasMore) {
                        controller.finish(success, hasMore);
                    }
                });
            }
        });
    }
}
