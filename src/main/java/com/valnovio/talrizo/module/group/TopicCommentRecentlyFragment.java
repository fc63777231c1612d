/*
 * Paged list of recent group topics with pull-to-refresh and load-more. Both paths call
 * GroupManager.loadMoreGroupTopic: refresh asks for offset 0 and replaces the adapter's topics,
 * while load-more asks from the adapter's start index plus one and appends. Adapter changes from
 * network callbacks are posted to the UI thread. A static flag stops repeat auto-refreshes across
 * instances, and on open reloadUi fills the list from GroupManager's recent topics.
 */
package com.valnovio.talrizo.module.group;

import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.bean.PartakeTopicBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;

@BindLayout(R.layout.common_listview_no_divider)
public class TopicCommentRecentlyFragment extends BaseFragmentPh {
    @BindView(R.id.listView)
    RecyclerView listView;
    TopicAdapter adapter = new TopicAdapter();
    /**
     * Set in init before the refresh listener is registered; the refresh callback then uses it to
     * turn paging on or off.
     */
    LoadMoreUtil.LoadMoreController loadMore;

    // Shared by all instances, so a recreated fragment skips the initial auto-refresh
    static boolean topicsLoaded = false;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the existing rows without fetching, so shown data such as update times is drawn
        // again.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        adapter.setShowUpdateTime(true);
        loadMore = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView recyclerView, final LoadMoreUtil.LoadMoreCallback loadMoreCallback) {
                // With a start index of 39, the request asks for 20 topics from offset 40. The
                // same i is passed to addTopics, so rows land where they were requested.
                final int i = adapter.getStartIndex()+1;
                GroupManager.getInstance().loadMoreGroupTopic(getContext(), null, null, i, 20, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                    @Override public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final GroupTopicsResponseBean responseBean) {
                        boolean ok = ResponseBean.isSuccess(responseBean);
                        if (ok) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    adapter.addTopics(responseBean.getGroupTopics(), i);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                        // Fewer than 20 topics or an isLast response ends paging, and a failure
                        // also gives false through the && short-circuit.
                        boolean hasMore = ok && ResponseBean.hasMore(responseBean.isLast(), responseBean.getGroupTopics(), 20);
                        loadMoreCallback.setLoadMoreFinished(ok, hasMore);
                    }
                });
            }
        });
        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh uses the load-more call from offset 0, and the result replaces the list
                // rather than being appended.
                GroupManager.getInstance().loadMoreGroupTopic(getContext(), null, null, 0, 20, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                    @Override public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, final GroupTopicsResponseBean responseBean) {
                        listView.setLoading(false);
                        boolean ok = ResponseBean.isSuccess(responseBean);
                        if (ok) {
                            // Set only on success, so a failed first load still lets a later
                            // instance auto-refresh.
                            topicsLoaded = true;
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    adapter.setTopics(responseBean.getGroupTopics());
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }

                        // The full-screen loading view shown for the first load is hidden after
                        // success or failure.
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                findViewById(R.id.loadingView).setVisibility(View.GONE);
                            }
                        });

                        boolean hasMore = ok && ResponseBean.hasMore(responseBean.isLast(), responseBean.getGroupTopics(), 20);
                        loadMore.setHasMore(hasMore);
                    }
                });
            }
        });
        listView.setAdapter(adapter);
        // Items may be topic beans, partake beans or bare topic ids. The last two open only if
        // GroupManager already has that topic cached; otherwise the click does nothing.
        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override public void onItemClicked(int position, Object v, View clickedView) {
                if (v instanceof GroupTopicBean) {
                    FlowUtil.startTopicDetail(getActivityContext(), (GroupTopicBean) v, null);
                }
                else if (v instanceof PartakeTopicBean) {
                    GroupTopicBean groupTopic = GroupManager.getInstance().getCachedGroupTopic(((PartakeTopicBean) v).getTopicId());
                    if (groupTopic != null) {
                        FlowUtil.startTopicDetail(getActivityContext(), groupTopic, null);
                    }

                }
                else if (v instanceof Long) {
                    GroupTopicBean groupTopic = GroupManager.getInstance().getCachedGroupTopic((Long) v);
                    if (groupTopic != null) {
                        FlowUtil.startTopicDetail(getActivityContext(), groupTopic, null);
                    }

                }
            }
        });
        // Shows cached recent topics at once, before the empty check below decides whether to
        // fetch.
        reloadUiNow();

        // Auto-refreshes only when no refresh has succeeded in this process and the cache gave no
        // rows.
        if (!topicsLoaded && adapter.getRowCount()==0) {
            listView.refresh(true);
            findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void reloadUi(ModelNotifier model) {
        // Ignores the model argument and always reads GroupManager's recent topics.
        adapter.setTopics(GroupManager.getInstance().getRecentTopics());
        adapter.notifyDataSetChanged();
    }
}
