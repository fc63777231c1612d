/*
 * Lists the newest feeds with pull-to-refresh and paging. A refresh requests the first page at
 * offset 0 and resets the adapter from offset 0 on the UI thread, while reaching the end goes
 * through LoadMoreHandler, which appends later pages. Both paths update whether more pages remain,
 * and init starts one refresh when it finishes.
 */
package com.valnovio.talrizo.module.movement.square;

import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.response.FeedPageResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

// 最新动作
@BindLayout(R.layout.square_new_list)
public class SquareNewActivity extends BaseActivityPh {
    @BindView(R.id.listView)
    RecyclerView listView;

    SquareItemAdapter adapter = new SquareItemAdapter();
    /**
     * Page size for refreshes, also given to the load-more controller; LoadMoreHandler and
     * LoadMoreResponseCallback use a literal 20 with the same value.
     */
    final int pageSize = 20;

    @Override
    protected void init(Bundle bundle) {
        adapter.setShowLabels(true);
        adapter.setShowPlayCountAtLine1(false);
        adapter.setShowPlayCountAtLine2(false);
        adapter.setShowUser(true);

        listView.setAdapter(adapter);
        final LoadMoreUtil.LoadMoreController loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(listView, pageSize, new LoadMoreHandler(this));
        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FeedManager.getInstance().searchStFeed(getContext(), 0, pageSize, null, null, null, 4, new ActionTask.ResultCallback<FeedPageResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest req, ActionResponse resp, final FeedPageResponseBean bean) {
                        // The refresh indicator stops whether or not the request succeeded.
                        listView.setLoading(false);

                        final boolean ok = ResponseBean.isSuccess(bean);
                        final boolean hasMore = bean != null && ResponseBean.hasMore(bean.isLast(), bean.getData(), pageSize);
                        if (ok) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setStFeed(0, bean.getData());
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                        // Set whatever the outcome; a null bean gives false.
                        loadMoreController.setHasMore(hasMore);
                    }
                });
            }
        });

        // Starts the first refresh as soon as setup is done.
        listView.refresh(true);
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {

    }
}
