/*
 * Shows the user's full video-training history in a paged list with pull-to-refresh and load-more.
 * On start the list is filled from the training history cache through reloadUi, then a refresh
 * begins. A refresh asks TrainManager for page 0 and replaces the adapter contents, while
 * load-more asks for a later page and appends it. Both paths work out hasMore from the response
 * and pageSize, and use it to show or hide the no-more prompt and to update the load-more
 * controller. Adapter changes are made on the UI thread through MainThreadUtil.
 */
package com.valnovio.talrizo.module.history.program;

import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;
import com.talrizo.core.business.train.HistoryCache;
import com.talrizo.core.business.train.TrainManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class HistoryProgramAllActivity extends BaseActivityPh {

    @BindView(R.id.listView)
    RecyclerView listView;

    ProgramHistoryAdapter adapter = new ProgramHistoryAdapter();

    /**
     * Page size sent with every history request. It is also passed to the load-more helper and
     * used by hasMore to judge whether more pages follow.
     */
    final int pageSize = 20;

    /**
     * True shows the no-more prompt; false sets it to GONE, so it takes no space in the layout.
     */
    private void setNoMoreVisibility(boolean visibility) {
        findViewById(R.id.noMorePrompt).setVisibility(visibility?View.VISIBLE: View.GONE);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.history_program_all_detail);

        // Rows are grouped under date section headers.
        this.adapter.setShowDateAsSection(true);


        final LoadMoreUtil.LoadMoreController loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(this.listView, pageSize, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView listView, final LoadMoreUtil.LoadMoreCallback callback) {
                // The page requested is the adapter's total count plus one, so a total count of 2
                // asks for page 3. The same index is handed to addHistories.
                final int pageIndex = adapter.getTotalCount() + 1;
                TrainManager.getInstance().queryVideoTrainingHistoryAll(getContext(), pageIndex, pageSize, new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final UserTrainingHistoryPageResponseBean bean) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final boolean success = ResponseBean.isSuccess(bean);
                                // The && short-circuit keeps the bean's data from being read when
                                // the request failed, and a failed request counts as having no
                                // more pages.
                                final boolean hasMore = success && ResponseBean.hasMore(bean.getLast(), bean.getData(), pageSize);
                                if (success) {
                                    adapter.addHistories(bean.getData(), pageIndex);
                                    adapter.notifyDataSetChanged();
                                }
                                setNoMoreVisibility(!hasMore);
                                // Reports the outcome to the load-more helper so it can leave its
                                // loading state and decide whether to offer more.
                                callback.setLoadMoreFinished(success, hasMore);
                            }
                        });
                    }
                });
            }
        });

        this.listView.setPullToRefreshEnable(true);

        this.listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always asks for page 0, and on success it replaces the rows instead of
                // appending them.
                TrainManager.getInstance().queryVideoTrainingHistoryAll(getContext(), 0, pageSize, new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final UserTrainingHistoryPageResponseBean bean) {
                        listView.setLoading(false);
                        if (ResponseBean.isSuccess(bean)) {
                            final boolean hasMore = ResponseBean.hasMore(bean.getLast(), bean.getData(), pageSize);
                            // Resets the load-more controller so later load-more calls follow the
                            // refreshed first page.
                            loadMoreController.setHasMore(hasMore);

                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setHistories(bean.getData(), 0);
                                    adapter.notifyDataSetChanged();
                                    setNoMoreVisibility(!hasMore);
                                }
                            });
                        } else {
                            showNetworkError(bean);
                        }
                    }
                });
            }
        });

        this.listView.setAdapter(adapter);
        // Starts with the prompt hidden and fills the list from the cache before any network
        // request is made.
        setNoMoreVisibility(false);
        reloadUiNow();

        // Passes whether the cached list is still empty to the refresh call.
        listView.refresh(adapter.getRowCount() == 0);
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
        // Reads the cached full history and restores both its rows and the page index it had
        // reached.
        HistoryCache.All all = TrainManager.getInstance().getHistoryCache().getAll();
        adapter.setHistories(all.getVideos().getDetails(), all.getVideos().getPageIndex());
        adapter.notifyDataSetChanged();
    }

}
