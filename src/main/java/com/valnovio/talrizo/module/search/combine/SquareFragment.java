/*
 * Lists square feeds found for the current keyword, in pages of 20. Pull-to-refresh fetches page
 * 0. Scrolling to the end fetches the model's page index for the keyword plus one. reloadUi copies
 * the cache's feeds for that keyword into the adapter. If the cache gives no rows on start, a
 * refresh is triggered at once.
 */
package com.valnovio.talrizo.module.search.combine;

import android.os.Bundle;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindObj;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.movement.square.SquareItemAdapter;

@BindLayout(R.layout.search_page)
public class SquareFragment extends BaseSearchFragment {
    LoadMoreUtil.LoadMoreController loadMore;
    @BindView(R.id.listView)
    RecyclerView listView;

    @BindObj
    SquareItemAdapter adapter;

    @Override
    protected void init(Bundle arguments) {

        // Display options are set before the adapter is attached, so the first bind already uses
        // them. The play count appears on the second line only, with user and labels shown.
        adapter.setShowPlayCountAtLine1(false);
        adapter.setShowPlayCountAtLine2(true);
        adapter.setShowUser(true);
        adapter.setShowLabels(true);

        loadMore = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView recyclerView, final LoadMoreUtil.LoadMoreCallback callback) {
                // The next page is the model's page index for this keyword plus one. Feeds are
                // read from the response only when it succeeded, and the callback ends the
                // load-more state either way.
                model.searchStFeed(getContext(), keyword,
                        (model.getStFeedPageIndex(keyword) + 1),
                        new ActionTask.ResultCallback<FeedsResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, FeedsResponseBean resp) {
                                boolean success = ResponseBean.isSuccess(resp);
                                boolean hasMore = success && ResponseBean.hasMore(resp.isLast(), resp.getFeeds(), 20);
                                if (success) {
                                    reloadUiIfReady();
                                }
                                callback.setLoadMoreFinished(success, hasMore);
                            }
                        });
            }
        });
        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listView.setSelection(0);
                // Page 0 restarts the keyword's results. Loading ends first. A success then
                // reloads and shows the no-result view if the adapter has no rows, while a failure
                // shows the network error.
                model.searchStFeed(AppManager.getInstance().getAppContext(), keyword, 0,
                        new ActionTask.ResultCallback<FeedsResponseBean>() {
                            @Override
                            public void actionFinished(ActionRequest request, ActionResponse response, FeedsResponseBean baseResp) {
                                listView.setLoading(false);
                                boolean success = ResponseBean.isSuccess(baseResp);
                                boolean hasMore = success && ResponseBean.hasMore(baseResp.isLast(), baseResp.getFeeds(), 20);
                                if (success) {
                                    reloadUiIfReady();
                                    setNoResultVisibility(adapter.getRowCount() == 0);
                                } else {
                                    showNetworkError(baseResp);
                                }
                                // Resets whether load-more may fetch again. A failed refresh sets
                                // this to false.
                                if (SquareFragment.this.loadMore != null) {
                                    SquareFragment.this.loadMore.setHasMore(hasMore);
                                }
                            }
                        });
            }
        });
        listView.setAdapter(adapter);
        // Starts a refresh only when the cache gives no rows for the keyword.
        reloadUiIfReady();
        if (adapter.getRowCount() == 0) {
            listView.refresh(true);
        }
    }

    @Override
    protected void onRefresh(String keyword) {
        // Refreshes by the fragment's keyword field; the argument is not read.
        listView.refresh(true);
    }

    @Override
    protected void reloadUi(CombineSearchCache cache) {
        // Replaces the adapter's feeds with those cached for the current keyword, then redraws.
        adapter.setStFeeds(cache.getStFeeds(keyword));
        adapter.notifyDataSetChanged();
    }

}
