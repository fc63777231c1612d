/*
 * Shows a paged list of the topics a given user took part in, filled first from the group
 * manager's cache and then from the server. A pull-to-refresh fetches page 0 and replaces the
 * adapter's rows. Reaching the end of the list requests the page after the adapter's stored page
 * index and appends it. Both requests use pages of 20, apply results to the adapter on the main
 * thread, toggle the empty-result view there and tell the load-more controller whether more pages
 * remain.
 */
package com.valnovio.talrizo.module.group.topic.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.PartakeTopicBean;
import com.talrizo.core.bean.data.PageResult;
import com.talrizo.core.bean.response.PartakeTopicsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.ui.recyclerview.RecyclerViewImpl;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.LoadMoreUtil.LoadMoreCallback;
import com.talrizo.core.util.LoadMoreUtil.LoadMoreController;
import com.talrizo.core.util.LoadMoreUtil.LoadMoreListener;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.module.group.PartakeTopicAdapter;

import java.util.List;

public class PartakedTopicFragment extends BaseFragmentPh {

    @BindView(R.id.listView)
    RecyclerView listView;
    PartakeTopicAdapter adapter = new PartakeTopicAdapter();
    /**
     * Returned when load-more is attached in init; the refresh callback calls setHasMore on it, so
     * it is null until init has run.
     */
    LoadMoreController loadMoreHelper;

    long userId;

    /**
     * Stores the user id in the arguments bundle under the same key that init reads it back from.
     */
    public static Fragment build(long userId) {
        Fragment fragment = new PartakedTopicFragment();
        fragment.setArguments(BundleBuilder.create().putLong("KEY_L_USER_ID", userId).getBundle());
        return fragment;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebinds every row on restart without issuing any request.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.noResultText)).setText("Ta什么也没有参与啊～  T_T");

        // Read under the key that build writes; if the key is absent, Bundle.getLong yields 0.
        userId = savedInstanceState.getLong("KEY_L_USER_ID");
        loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView listView, final LoadMoreCallback callback) {
                // The adapter keeps the last page index it was given, so after a refresh (page 0)
                // the first load-more asks for page 1, the next for page 2, and so on.
                final int nextPage = adapter.getPageIndex2() + 1;
                GroupManager.getInstance().loadPartakeTopics(getContext(), userId, nextPage, 20, new ActionTask.ResultCallback<PartakeTopicsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest action, ActionResponse resp, final PartakeTopicsResponseBean loginResp) {
                        boolean success = ResponseBean.isSuccess(loginResp);
                        if (success) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Appends the rows and records nextPage as the new index; a
                                    // failed request never reaches this line, so the same page is
                                    // requested again next time.
                                    adapter.addItems(loginResp.getPartakeTopics(), nextPage);
                                    adapter.notifyDataSetChanged();
                                    findViewById(R.id.noResult).setVisibility(adapter.getRowCount() == 0 ? View.VISIBLE : View.GONE);
                                }
                            });
                        }
                        // Runs right after the UI update is posted, not inside it; thanks to the
                        // short-circuit the response is only read when success is true, and a
                        // failure reports no further pages.
                        callback.setLoadMoreFinished(success, success && ResponseBean.hasMore(loginResp.isLast(), loginResp.getPartakeTopics(), 20));
                    }
                });

            }
        });

        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always asks for page 0 with the same page size of 20.
                GroupManager.getInstance().loadPartakeTopics(getContext(), userId, 0, 20, new ActionTask.ResultCallback<PartakeTopicsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest action, ActionResponse resp, final PartakeTopicsResponseBean a) {
                        ((RecyclerViewImpl) listView).setLoading(false);

                        boolean success = ResponseBean.isSuccess(a);
                        if (success) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Replaces all rows and resets the stored page index to 0, so
                                    // load-more paging starts again from page 1.
                                    adapter.setAll(a.getPartakeTopics(), 0);
                                    adapter.notifyDataSetChanged();
                                    findViewById(R.id.noResult).setVisibility(adapter.getRowCount() == 0 ? View.VISIBLE : View.GONE);

                                }
                            });
                        }
                        // A failed refresh sets has-more to false rather than keeping the previous
                        // value.
                        loadMoreHelper.setHasMore(success && ResponseBean.hasMore(a.isLast(), a.getPartakeTopics(), 20));
                    }
                });
            }
        });

        // Cached pages are shown before any request, so the list is not blank while the network
        // call runs.
        List<PageResult<PartakeTopicBean>> cachedPartakeTopics = GroupManager.getInstance().getCachedPartakeTopic(userId);
        adapter.setAll(cachedPartakeTopics);
        adapter.setShowUpdateTime(true);
        listView.setAdapter(adapter);
        // The loading state is shown only when the cache gave no rows.
        if (adapter.getRowCount() == 0) {
            listView.setLoading(true);
        }

        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object data, View v) {
                if (data instanceof PartakeTopicBean) {
                    // A row carries only a topic id, so the full topic is looked up in the
                    // manager's cache; a click on a topic that is not cached does nothing.
                    GroupTopicBean topic = GroupManager.getInstance().getCachedGroupTopic(((PartakeTopicBean) data).getTopicId());
                    if (topic != null) {
                        FlowUtil.startTopicDetail(asHost(), topic, null);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_listview_no_divider, container, false);
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }
}
