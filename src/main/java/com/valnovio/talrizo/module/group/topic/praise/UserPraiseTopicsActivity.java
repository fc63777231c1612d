/*
 * Lists the topics a user has praised; the user comes from the launch bundle and defaults to the
 * current user. On start the cached list is shown, and a load is started when the cache is empty.
 * Pull-to-refresh replaces the rows with the first page from the response and sets the empty view.
 * Load-more appends the next page, using the adapter's last topic id as the cursor, with the same
 * page size of 20 and the same hasMore rule as the topic praise list. Tapping a row opens that
 * topic's detail.
 */
package com.valnovio.talrizo.module.group.topic.praise;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.PraiseTopicBean;
import com.talrizo.core.bean.response.PraiseTopicsResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.group.PraiseTopicAdapter;

public class UserPraiseTopicsActivity extends BaseActivityPh {
    private long userId;
    PraiseTopicAdapter adapter;

    @BindView(R.id.listView)
    RecyclerView listView;
    /**
     * Kept as a field because refreshPraiseTopics runs outside init but must update whether more
     * pages exist.
     */
    LoadMoreUtil.LoadMoreController loadMoreController;

    public UserPraiseTopicsActivity() {
        adapter = new PraiseTopicAdapter();
    }

    private void refreshPraiseTopics() {
        // null fills the topic slot so the request is scoped to this user.
        GroupManager.getInstance().refreshPraiseTopic(getContext(), null, userId, 20, new ActionTask.ResultCallback<PraiseTopicsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, final PraiseTopicsResponseBean result) {
                // The spinner is stopped on the main thread whether or not the request succeeded.
                MainThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setLoading(false);
                    }
                });
                boolean success = result != null && result.isSuccess();
                // success is tested first, so a null result is never dereferenced; an unset isLast
                // falls back to whether a full page of 20 came back.
                boolean hasMore = success && (((result.isLast() != null && !result.isLast()) || (result.getPraiseTopics() != null && result.getPraiseTopics().size() == 20)));
                loadMoreController.setHasMore(hasMore);
                if (success) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Unlike load-more, a refresh replaces every row with the response
                            // list instead of appending.
                            adapter.setAll(result.getPraiseTopics());
                            adapter.notifyDataSetChanged();
                            // Visible when the refreshed list is null or empty.
                            findViewById(R.id.noResult).setVisibility(result.getPraiseTopics() == null || result.getPraiseTopics().size() == 0 ? View.VISIBLE : View.GONE);
                        }
                    });
                } else {
                    ViewUtil.showNetworkError(getContext(), result);
                }
            }
        });
    }

    @Override
    protected void init(Bundle paras) {
        setContentView(R.layout.topic_praised);

        // The empty-state text picks one of two messages depending on whether the listed user is
        // the current user.
        userId = paras.getLong("KEY_L_USER_ID", ContextManager.getInstance().getCurrentUser().getId());
        ((TextView) findViewById(R.id.noResultText)).setText(userId == ContextManager.getInstance().getCurrentUser().getId() ? "高冷的你并没有赞过任何帖子" : "高冷的TA并没有赞过任何帖子");

        loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView lv, final LoadMoreUtil.LoadMoreCallback callback) {
                GroupManager.getInstance().loadMorePraiseTopic(getContext(), null, userId, adapter.getLastTopicId(), 20, new ActionTask.ResultCallback<PraiseTopicsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final PraiseTopicsResponseBean result) {
                        listView.setLoading(false);
                        boolean success = result != null && result.isSuccess();
                        boolean hasMore = success && (((result.isLast() != null && !result.isLast()) || (result.getPraiseTopics() != null && result.getPraiseTopics().size() == 20)));
                        callback.setLoadMoreFinished(success, hasMore);
                        if (result != null) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Appends the page to the rows already shown; the cursor for
                                    // the next call comes from its last item.
                                    adapter.addItems(result.getPraiseTopics());
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            ViewUtil.showNetworkError(getContext(), result);
                        }
                    }
                });
            }
        });
        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPraiseTopics();
            }
        });
        listView.setAdapter(adapter);
        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, final Object obj, View parent) {
                if (obj instanceof PraiseTopicBean) {
                    // Only topics found in the GroupManager cache are opened; an uncached one does
                    // nothing on tap.
                    GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(((PraiseTopicBean) obj).getTopicId());
                    if (topic != null) {
                        FlowUtil.startTopicDetail(getHostInterface(), topic, null);
                    }
                } else if (obj instanceof GroupTopicBean) {
                    FlowUtil.startTopicDetail(getHostInterface(), (GroupTopicBean) obj, null);
                }
            }
        });

        // Cached rows are shown first, and a load is started only when the cache gives none.
        reloadUiNow();
        if (adapter.getRowCount() == 0) {
            listView.setLoading(true);
        }
    }

    @Override
    protected void reloadUi(ModelNotifier m) {
        // Replaces the rows with the cached list for userId each time the model reloads the UI.
        adapter.setAll(GroupManager.getInstance().getCachedUserPraiseTopics(userId));
        adapter.notifyDataSetChanged();
    }

}
