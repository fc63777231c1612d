/*
 * Shows either the current user's published topics or the topics they took part in. The
 * KEY_B_IS_JOIN flag in the saved-state bundle makes that choice and picks both the model and the
 * adapter. Pull-to-refresh calls the model's refresh and the load-more helper calls its loadMore.
 * Each reply decides whether more pages exist and triggers reloadUiNow, which ends in reloadUi
 * copying the model's topics into the adapter. The empty-result view is hidden while a refresh
 * runs and shown afterwards when the adapter has no rows.
 */
package com.valnovio.talrizo.module.group.topic.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.group.GroupTopicAdapter;
import com.valnovio.talrizo.module.group.TopicAdapter;

public class TopicMyPublishedActivity extends BaseActivityPh<TopicListModel> {

    @BindView(R.id.listView)
    RecyclerView pullToRefreshListView;

    ItemAdapter adapter;

    private void refresh(final RecyclerView listView, final LoadMoreUtil.LoadMoreController loadMoreController) {
        // Hidden first so an old empty message does not stay on screen while the new first page
        // loads.
        findViewById(R.id.noResult).setVisibility(View.GONE);
        model.refresh(getContext(), new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean bean) {
                listView.setLoading(false);
                final boolean success = bean!=null && bean.isSuccess();
                // More pages are assumed when isLast is non-null and false, or when exactly 20
                // topics came back, whatever isLast says. For example, isLast null with 19 topics
                // gives false, and a failed reply always gives false.
                boolean hasMore = success && ( (bean.isLast()!=null && !bean.isLast()) || (bean.getGroupTopics()!=null&&bean.getGroupTopics().size()==20) );
                loadMoreController.setHasMore(hasMore);
                if (success) {
                    reloadUiNow();
                    // Posted through MainThreadUtil so the row check and visibility change run on
                    // the UI thread.
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.noResult).setVisibility(adapter.getRowCount()==0 ? View.VISIBLE : View.GONE);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.topic_my);

        // published is true when the flag is absent or false, matching the choice made in
        // onCreateModel.
        final boolean published = !savedInstanceState.getBoolean("KEY_B_IS_JOIN");
        adapter = published ? new GroupTopicAdapter() : new TopicAdapter();
        // The helper is given the same page size of 20 that both models request.
        final LoadMoreUtil.LoadMoreController loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(this.pullToRefreshListView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView listView, final LoadMoreUtil.LoadMoreCallback callback) {
                model.loadMore(TopicMyPublishedActivity.this.getContext(), new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean bean) {
                        boolean success = bean != null && bean.isSuccess();
                        boolean hasMore = success && ((bean.isLast() != null && !bean.isLast()) || (bean.getGroupTopics() != null && bean.getGroupTopics().size() == 20));
                        if (success) {
                            reloadUiNow();
                        }
                        // Called on every reply, success or not, with hasMore worked out the same
                        // way as in refresh.
                        callback.setLoadMoreFinished(success, hasMore);
                    }
                });
            }
        });
        this.pullToRefreshListView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override public void onRefresh() {
                refresh(pullToRefreshListView, loadMoreController);
            }
        });
        this.pullToRefreshListView.setPullToRefreshEnable(true);

        ((TextView)findViewById(R.id.actionBarTitle)).setText(published ? "我发布的帖子" : "我评论过的帖子");
        ((TextView)findViewById(R.id.noResultText)).setText(published ? "没有发布任何帖子哦" : "没有评论任何帖子哦");

        this.pullToRefreshListView.setAdapter(adapter);
        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override public void onItemClicked(int position, Object item, View view) {
                if (item instanceof GroupTopicBean) {
                    FlowUtil.startTopicDetail(TopicMyPublishedActivity.this.getHostInterface(), ((GroupTopicBean)item), null);
                }
            }
        });

        reloadUiNow();
        // With no cached rows the list only shows its loading state here. With cached rows a
        // refresh starts at once to bring them up to date.
        if (adapter.getRowCount()==0) {
            this.pullToRefreshListView.setLoading(true);
        } else {
            refresh(this.pullToRefreshListView, loadMoreController);
        }

    }

    @Override protected void onRestart() {
        super.onRestart();
        // Redraws rows when the activity comes back to the front, without reloading topics from
        // the model.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected TopicListModel onCreateModel(Bundle savedInstanceState) {
        boolean isMine = !savedInstanceState.getBoolean("KEY_B_IS_JOIN");
        return isMine ? new PublishedTopicListModel() : new PartakeTopicListModel();
    }

    @Override
    protected void reloadUi(TopicListModel model) {
        // The adapter's type, fixed in init, selects which setTopics to call; either one gets the
        // model's copy of its topic list.
        if (adapter instanceof GroupTopicAdapter) {
            ((GroupTopicAdapter)adapter).setTopics(model.getTopics());
        } else if (adapter instanceof TopicAdapter) {
            ((TopicAdapter)adapter).setTopics(model.getTopics());
        }
        this.adapter.notifyDataSetChanged();
    }
}
