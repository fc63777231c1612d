/*
 * Shows the latest feeds in a pull-to-refresh list that loads further pages as the user scrolls.
 * Unlike the follow feed, network results go straight into the adapter: a refresh replaces the
 * rows with the response feeds and load-more appends them. reloadUi fills the adapter from
 * FeedManager's cached latest feeds, and init shows that cache and then always refreshes. Hint
 * feeds given through setFeedsHints go to the adapter's front hints. Deletes arrive by
 * notification and are applied on the main thread.
 */
package com.valnovio.talrizo.module.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.business.AdvClickHandler;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.List;

public class FeedLastestFragment extends BaseFragmentPh implements NotificationCenter.NotificationListener {

    /**
     * Read once when the class loads. It sets the request size and is the threshold for the
     * has-more test.
     */
    private static int pageSize = SystemConfigManager.getInstance().getPageSize();

    @BindView(R.id.listView)
    RecyclerView listView;

    FeedAdapter adapter;

    /**
     * The adapter is built in the constructor, so setFeedsHints can be called before init has run.
     */
    public FeedLastestFragment() {
        this.adapter = new FeedAdapter();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        EventLogger.logEvent("show_feed_lastest");

        // Rows use the same Follow source setting as the follow feed.
        adapter.setFrom(FeedAdapter.FeedSource.Follow);

        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_FEED_DELETE");

        final LoadMoreUtil.LoadMoreController loadMoreController = LoadMoreUtil
                .setListViewSupportLoadMore(listView, pageSize, new LoadMoreUtil.LoadMoreListener() {
                    @Override
                    public void onStartLoadMore(RecyclerView listView, final LoadMoreUtil.LoadMoreCallback loadMoreCallback) {
                        // The paging cursor is the last feed id in the adapter.
                        FeedManager.getInstance().loadMoreLastestFeed(getContext(), adapter.getLastFeedId(), pageSize, new ActionTask.ResultCallback<FeedsResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final FeedsResponseBean result) {
                                boolean ok = ResponseBean.isSuccess(result);
                                // The && short-circuits, so result.isLast() is only read after
                                // isSuccess passes.
                                boolean hasMore = ok && ResponseBean.hasMore(result.isLast(), result.getFeeds(), pageSize);
                                if (ok) {
                                    MainThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Appends the page from the response, on the main
                                            // thread, without going through the cache.
                                            adapter.addFeeds(result.getFeeds());
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                                // Called on success and on failure alike, so the load-more footer
                                // always leaves its loading state.
                                loadMoreCallback.setLoadMoreFinished(ok, hasMore);
                            }
                        });
                    }
                });

        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FeedManager.getInstance().refreshLastestFeed(getContext(), pageSize, new ActionTask.ResultCallback<FeedsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final FeedsResponseBean result) {

                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Hides the loading view that init shows when there are no cached
                                // rows.
                                findViewById(R.id.loadingView).setVisibility(View.GONE);
                            }
                        });
                        listView.setLoading(false);


                        boolean ok = ResponseBean.isSuccess(result);
                        boolean hasMore = ok && ResponseBean.hasMore(result.isLast(), result.getFeeds(), pageSize);
                        if (ok) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Replaces every row, including pages loaded earlier, with the
                                    // first page from the response.
                                    adapter.setFeeds(result.getFeeds());
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            ViewUtil.showNetworkError(getContext(), result);
                        }

                        // A failed refresh sets hasMore to false, which stops paging until a later
                        // refresh succeeds.
                        loadMoreController.setHasMore(hasMore);
                    }
                });
            }
        });

        listView.setAdapter(adapter);

        // 初始化数据
        reloadUiNow();
        // Cached rows appear at once, and the loading view shows only when there are none. Unlike
        // the follow feed, a refresh is always started.
        if (adapter.getRowCount() == 0) {
            findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
        }
        listView.refreshNow();

        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int index, Object item, View clickedView) {
                FeedAdapter.FeedItem feedItem = (FeedAdapter.FeedItem) item;
                // An ad takes precedence: its click is uploaded and then handled. Otherwise the
                // feed detail opens, and a row with neither does nothing.
                if (item instanceof FeedAdapter.FeedItem) {
                    if (feedItem.advertisement!=null) {
                        AdvertisementManager.getInstance().uploadClick(feedItem.advertisement);
                        AdvClickHandler.handleAdvClicked((BaseActivity) getActivity(), feedItem.advertisement, null);
                    }
                    else if (feedItem.feed!=null) {
                        FlowUtil.startFeedDetail(getContext(), feedItem.feed.getId());
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_listview_no_divider, parent, false);
    }

    @Override
    public void onNotification(String notificationName, final Object object) {
        if ("NOTIFICATION_FEED_DELETE".equals(notificationName)) {
            // The payload must be the deleted feed's Long id; any other payload type is ignored.
            if (object instanceof Long) {
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.removeFeed((Long) object);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        // Uses only the cache, so rows that came from network results are replaced by whatever
        // FeedManager cached.
        adapter.setFeeds(FeedManager.getInstance().getLastestFeedsInCache());
        adapter.notifyDataSetChanged();
    }

    /**
     * Hands the hint feeds to the adapter's front hints and redraws. This works any time after
     * construction.
     */
    public void setFeedsHints(List<FeedBean> feedsHints) {
        adapter.setFrontHints(feedsHints);
        adapter.notifyDataSetChanged();
    }
}
