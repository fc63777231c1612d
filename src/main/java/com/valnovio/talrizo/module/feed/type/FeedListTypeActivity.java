/*
 * Screen that shows one feed list, with the list kind chosen by an int in the creation bundle.
 * onCreateModel picks a FeedListModel. init binds the adapter and fills it from the model's cache,
 * then wires load-more and pull-to-refresh to the model's network calls. After either call
 * succeeds, reloadUiNow reads the model's feeds again, and reloadUi copies them into the adapter.
 * Load-more is shut off whenever a refresh fails or reports a short last page.
 */
package com.valnovio.talrizo.module.feed.type;

import android.os.Bundle;

import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.feed.FeedAdapter;

@BindLayout(R.layout.feeds_type)
public class FeedListTypeActivity extends BaseActivityPh<FeedListModel> {

    FeedAdapter feedAdapter = new FeedAdapter();
    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Serves as the request limit and as the size that hasMore compares against, so both stay in
     * step.
     */
    final int pageSize = 20;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Title comes from the model, which onCreateModel has already built by the time init runs.
        setTitle(model.getTitle());
        listView.setAdapter(feedAdapter);
        // Fills the adapter from the cache before the empty check at the end of init reads
        // getRowCount.
        reloadUiNow();
        final LoadMoreUtil.LoadMoreController loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(listView, pageSize, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView listView, final LoadMoreUtil.LoadMoreCallback loadMoreCallback) {
                // The adapter's last feed id is the cursor, so the next page starts right after
                // the last row shown.
                model.loadMoreFeeds(getContext(), pageSize, feedAdapter.getLastFeedId(), new ActionTask.ResultCallback<FeedsResponseBean>() {
                    @Override public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, FeedsResponseBean responseBean) {
                        boolean ok = ResponseBean.isSuccess(responseBean);
                        // The && short-circuit keeps a failed response's isLast and getFeeds from
                        // being read; a failure always gives hasMore false.
                        boolean hasMore = ok && ResponseBean.hasMore(responseBean.isLast(), responseBean.getFeeds(), pageSize);
                        if (ok) {
                            // Reloads the whole list from the model rather than appending this
                            // page's feeds to the adapter.
                            reloadUiNow();
                        }
                        loadMoreCallback.setLoadMoreFinished(ok, hasMore);
                    }
                });
            }
        });
        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override public void onRefresh() {
                model.refreshFeeds(getContext(), pageSize, new ActionTask.ResultCallback<FeedsResponseBean>() {
                    @Override public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, FeedsResponseBean responseBean) {
                        // Stops the refresh spinner on success and on failure alike.
                        listView.setLoading(false);
                        boolean ok = ResponseBean.isSuccess(responseBean);
                        boolean hasMore = ok && ResponseBean.hasMore(responseBean.isLast(), responseBean.getFeeds(), pageSize);
                        if (ok) {
                            reloadUiNow();
                        }
                        // A failed or short refresh sets hasMore to false, which turns load-more
                        // off until a later refresh reports more.
                        loadMoreController.setHasMore(hasMore);
                    }
                });

            }
        });
        // Fetches on open only when nothing is cached. reloadUiNow above has already filled the
        // adapter from the model.
        if (feedAdapter.getRowCount() == 0) {
            listView.refresh(true);
        }
    }

    @Override
    protected FeedListModel onCreateModel(Bundle savedInstanceState) {
        // Bundle.getInt yields 0 for a missing key, and 0 falls to the default branch. So 3 or any
        // unknown value opens custom-train, and only 4 opens share-life.
        int i = savedInstanceState.getInt("KEY_I_TYPE");
        switch(i) {
            case 3:
                return new CustomTrainFeedModel();
            case 4:
                return new ShareLifeFeedModel();
            default:
                return new CustomTrainFeedModel();
        }
    }

    @Override
    protected void reloadUi(FeedListModel model) {
        // Replaces the adapter's feeds with the model's current list and redraws every row.
        feedAdapter.setFeeds(model.getFeeds());
        feedAdapter.notifyDataSetChanged();
    }
}
