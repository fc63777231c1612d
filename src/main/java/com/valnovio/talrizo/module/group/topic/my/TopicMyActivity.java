/*
 * Shows either the topics the user posted or the topics the user joined, chosen by the
 * KEY_B_IS_JOIN extra, in a pull-to-refresh list that pages in blocks of 20. createData builds the
 * loader for that choice, and onDataLoaded passes the loaded TopicMyLoader to bindData, which
 * pushes its topics into whichever adapter initView chose. Pull-to-refresh calls loadTopics, which
 * asks the loader to refresh, and reaching the list's end calls the loader's loadMore. Both
 * replies decide whether more pages remain and report it through the shared LoadMoreController,
 * and tapping a topic opens its detail screen.
 */
package com.valnovio.talrizo.module.group.topic.my;

import android.os.Bundle;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.ui.listview.overscroll.PullToRefreshListView;
import com.talrizo.core.ui.listview.overscroll.PullToRefreshSimpleListener;
import com.talrizo.core.util.ListViewUtil;
import com.talrizo.core.util.LoadMoreCallback;
import com.talrizo.core.util.LoadMoreController;
import com.talrizo.core.util.LoadMoreListener;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.group.TopicAdapter;
import com.valnovio.talrizo.module.group.TopicAdapterMy;
import com.valnovio.talrizo.util.ActivityNavigator;

public class TopicMyActivity extends BaseActivityPh {

    /**
     * Holds either TopicAdapterMy for posted topics or TopicAdapter for joined ones, and is set in
     * initView.
     */
    BaseAdapter listAdapter;

    /**
     * Hides the empty-state view while the refresh runs. The reply stops the list's loading state,
     * sets hasMore on the controller, and on success redraws and re-checks whether the list is
     * empty.
     */
    final void loadTopics(final PullToRefreshListView refView, final LoadMoreController callback) {
        findViewById(R.id.noResult).setVisibility(View.GONE);

        ((TopicMyLoader)dataModel).refresh(this.getContext(), new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean resp) {
                refView.setLoading(false);

                // Worked example: a null or failed reply gives hasMore false; isLast false gives
                // true; isLast true or null gives true with exactly 20 topics and false with 19 or
                // a null list.
                boolean success = resp != null && resp.isSuccess();
                boolean hasMore = true;
                if (!success) {
                    hasMore = false;
                } else {
                    // On the last page, a full page of 20 still means more may follow
                    if (resp.isLast() == null || resp.isLast()) {
                        hasMore = resp.getGroupTopics() != null && resp.getGroupTopics().size() == 20;
                    } else {
                        hasMore = true;
                    }
                }
                callback.setHasMore(hasMore);
                if (success) {
                    updateView();
                    // The visibility change runs on the UI thread and shows noResult only when the
                    // adapter has no rows after a successful refresh.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            findViewById(R.id.noResult).setVisibility(listAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDataLoaded(ModelNotifier data) {
        bindData((TopicMyLoader) data);
    }

    protected void bindData(TopicMyLoader data) {
        // Each adapter type has its own setTopics, so the concrete type is tested before handing
        // over the loader's topics.
        if (listAdapter instanceof TopicAdapterMy) {
            ((TopicAdapterMy) listAdapter).setTopics(data.getTopics());
        } else if (listAdapter instanceof TopicAdapter) {
            ((TopicAdapter) listAdapter).setTopics(data.getTopics());
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected ModelNotifier createData(Bundle extras) {
        return createDataSource(extras);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.topic_my);

        final PullToRefreshListView view = (PullToRefreshListView) findViewById(R.id.listView);

        // isPost is true when the extra is absent or false, so the posted-topics screen is the
        // default.
        boolean isPost = getIntent().getBooleanExtra("KEY_B_IS_JOIN", false) == false;
        listAdapter = isPost ? new TopicAdapterMy() : new TopicAdapter();

        // The page size of 20 here matches the full-page test in both reply handlers.
        final LoadMoreController loadMoreController = ListViewUtil.setupLoadMore(view, 20, new LoadMoreListener() {
            @Override
            public void onLoadMore(ListView listView, final LoadMoreCallback callback) {
                ((TopicMyLoader)dataModel).loadMore(getContext(), new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final GroupTopicsResponseBean resp) {
                        // Uses the same hasMore rules as loadTopics: no more pages on failure, and
                        // a full page of 20 counts as possibly more even when isLast is set.
                        boolean success = resp != null && resp.isSuccess();
                        boolean hasMore = true;
                        if (!success) {
                            hasMore = false;
                        } else {
                            if (resp.isLast() == null || resp.isLast()) {
                                hasMore = resp.getGroupTopics() != null && resp.getGroupTopics().size() == 20;
                            } else {
                                hasMore = true;
                            }
                        }

                        // Only a successful load redraws, but the callback always gets the outcome
                        // so the load-more state ends even on failure.
                        if ( success ) {
                            updateView();
                        }
                        callback.onLoadMoreFinished(success, hasMore);
                    }
                });
            }
        });
        // Refresh shares loadMoreController with paging, so a refresh also updates whether more
        // pages can be loaded.
        view.setPullToRefreshSimpleListener(new PullToRefreshSimpleListener() {
            @Override
            public void onRefresh() {
                loadTopics(view, loadMoreController);
            }
        });
        view.setPullToRefreshEnable(true);
        ((TextView) findViewById(R.id.actionBarTitle)).setText(isPost ? "我发布的帖子" : "我参与的帖子");
        ((TextView) findViewById(R.id.noResultText)).setText(isPost ? "没有发布任何帖子哦" : "没有参与任何帖子哦");
        view.setAdapter(listAdapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                if (obj instanceof GroupTopicBean) {
                    ActivityNavigator.startTopicDetail(getBaseActivity(), (GroupTopicBean) obj, (Long) null);
                }
            }
        });

        // Binds whatever the loader already holds before the choice of loading state below.
        updateView();

        if (listAdapter.getCount() == 0) {
            view.setLoading(true);
        } else {
            loadTopics(view, loadMoreController);
        }

    }

    /**
     * getBoolean defaults to false, so a missing key gives TopicMyPostedLoader, which matches the
     * posted adapter picked in initView.
     */
    protected TopicMyLoader createDataSource(Bundle bundle) {
        boolean isJoined = bundle.getBoolean("KEY_B_IS_JOIN");
        return isJoined ? new TopicMyJoinedLoader() : new TopicMyPostedLoader();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the rows from the adapter's current data when the screen returns, without
        // starting a new fetch.
        listAdapter.notifyDataSetChanged();
    }
}
