/*
 * Shows the user's full training history as a paged list with pull-to-refresh and load-more.
 * reloadUi copies the cached history into the adapter, refresh reloads page 0 and replaces the
 * rows, and load-more appends further pages. Both paths use the same page size to decide whether
 * more pages remain, and that result drives the no-more prompt.
 */
package com.valnovio.talrizo.module.history.all;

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

public class HistoryAllAllActivity extends BaseActivityPh {

    @BindView(R.id.listView)
    RecyclerView listView;

    HistoryAdapter adapter = new HistoryAdapter();

    /**
     * Rows per request; it is also the threshold that ResponseBean.hasMore and LoadMoreUtil use.
     */
    final int pageSize = 20;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.history_program_all_detail);

        adapter.setShowDateAsSection(true);

        final LoadMoreUtil.LoadMoreController loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(listView, pageSize, new LoadMoreUtil.LoadMoreListener(){
            @Override
            public void onStartLoadMore(RecyclerView recyclerView, final LoadMoreUtil.LoadMoreCallback callback) {
                // The page number is adapter.getTotalCount() plus one, and addHistories receives
                // it along with the rows.
                final int nextPage = adapter.getTotalCount()+1;
                TrainManager.getInstance().queryAllTrainingHistoryAll(getContext(), nextPage, pageSize, new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean>(){
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final UserTrainingHistoryPageResponseBean bean) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread; a failed load keeps hasMore false, so the
                                // no-more prompt shows and the controller is told loading ended
                                // with no more pages.
                                boolean loadSuccess = ResponseBean.isSuccess(bean);
                                boolean hasMore = false;
                                if(loadSuccess){
                                    hasMore =  ResponseBean.hasMore(bean.getLast(), bean.getData(), pageSize);
                                    adapter.addHistories(bean.getData(), nextPage);
                                    adapter.notifyDataSetChanged();
                                }
                                setNoMoreVisibility(!hasMore);
                                callback.setLoadMoreFinished(loadSuccess, hasMore);
                            }
                        });
                    }
                });
            }
        });

        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // Always asks for page 0 and, on success, replaces the rows through setHistories
                // instead of appending.
                TrainManager.getInstance().queryAllTrainingHistoryAll(getContext(), 0, pageSize, new ActionTask.ResultCallback<UserTrainingHistoryPageResponseBean>(){
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final UserTrainingHistoryPageResponseBean bean) {
                        listView.setLoading(false);
                        if(ResponseBean.isSuccess(bean)){
                            boolean hasMore = ResponseBean.hasMore(bean.getLast(), bean.getData(), pageSize);
                            // The load-more controller gets the new hasMore before the rows are
                            // swapped on the UI thread.
                            loadMoreController.setHasMore(hasMore);

                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setHistories(bean.getData(), 0);
                                    adapter.notifyDataSetChanged();
                                    setNoMoreVisibility(!hasMore);
                                }
                            });
                        }else{
                            // On failure the current rows stay and an error is shown.
                            showNetworkError(bean);
                        }
                    }
                });
            }
        });
        listView.setAdapter(adapter);

        // The prompt starts hidden until a load reports no more pages.
        setNoMoreVisibility(false);

        reloadUiNow();

        // The argument is true only when the adapter still has no rows after reloadUiNow.
        listView.refresh(adapter.getRowCount()==0);
    }

    private void setNoMoreVisibility(boolean visible){
        findViewById(R.id.noMorePrompt).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void reloadUi(ModelNotifier sender) {
        // Copies the cached details and their page index into the adapter; the sender is not used.
        HistoryCache.All all = TrainManager.getInstance().getHistoryCache().getAll();
        adapter.setHistories(all.getAll().getDetails(), all.getAll().getPageIndex());
        adapter.notifyDataSetChanged();
    }
}
