/*
 * Shows a paged list of feeds for one program ID taken from the start bundle. Pull-to-refresh
 * fetches the first page, and load-more fetches the page after the adapter's last feed, both
 * through the feed manager. On success each one redraws the list from the manager's cached feeds
 * for the program. The load-more controller is shared, so a refresh can reset whether more pages
 * remain.
 */
package com.valnovio.talrizo.module.feed.program;

import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.feed.FeedAdapter;

@BindLayout(R.layout.program_feed)
public class ProgramFeedActivity extends BaseActivityPh {

    @BindView(R.id.listView)
    RecyclerView listView;

    FeedAdapter feedAdapter = new FeedAdapter();
    private int programId;
    /**
     * Page size used by refresh requests, by load-more requests and when deciding whether another
     * page exists, so all three stay in step.
     */
    final int pageSize = 20;

    @Override
    protected void init(Bundle savedInstanceState) {
        // The ID is required. 0 is the default when the key is absent, and in that case the screen
        // closes at once, before any listener is wired.
        programId = savedInstanceState.getInt("KEY_I_PROGRAM_ID", 0);
        if (programId==0) {
            finish();
            return;
        }
        listView.setAdapter(feedAdapter);
        final LoadMoreUtil.LoadMoreController loadMoreController = com.talrizo.core.util.LoadMoreUtil.setListViewSupportLoadMore(listView, pageSize, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView listView, final LoadMoreUtil.LoadMoreCallback loadMoreCallback) {
                // The adapter's last feed ID acts as the cursor, so paging continues after
                // whatever the list currently holds.
                FeedManager.getInstance().loadMoreProgramFeeds(getContext(), programId, feedAdapter.getLastFeedId(), pageSize, new ActionTask.ResultCallback<com.talrizo.core.bean.response.FeedsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, com.talrizo.core.bean.response.FeedsResponseBean resp) {
                        boolean success = ResponseBean.isSuccess(resp);
                        // hasMore is forced false on failure, so the callback reports more pages
                        // only when the response succeeded and its last flag and feed count allow
                        // it.
                        boolean hasMore = success && ResponseBean.hasMore(resp.isLast(), resp.getFeeds(), pageSize);

                        if(success){
                            reloadUiNow();
                        }

                        loadMoreCallback.setLoadMoreFinished(success, hasMore);
                    }
                });
            }
        });
        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FeedManager.getInstance().refreshProgramFeeds(getContext(), programId, pageSize, new ActionTask.ResultCallback<com.talrizo.core.bean.response.FeedsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, com.talrizo.core.bean.response.FeedsResponseBean resp) {
                        listView.setLoading(false);

                        if(ResponseBean.isSuccess(resp)){
                            reloadUiNow();
                            // A refresh replaces the first page, so the load-more state is reset
                            // here from the fresh response rather than kept from earlier paging.
                            loadMoreController.setHasMore(ResponseBean.hasMore(resp.isLast(), resp.getFeeds(), pageSize));
                        } else{
                            showNetworkError(resp);
                        }
                    }
                });
            }
        });

        // Cached feeds are shown first, and only an empty list triggers a network refresh, so a
        // revisit with cached data does not reload.
        reloadUiNow();
        if(feedAdapter.getRowCount()==0){
            listView.refresh(true);
        }
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

        // The adapter is rebuilt from the manager's cache rather than from a response, so refresh
        // and load-more only need to trigger a reload after success.
        feedAdapter.setFeeds(FeedManager.getInstance().getCachedProgramFeeds(programId));
        feedAdapter.notifyDataSetChanged();
    }

}
