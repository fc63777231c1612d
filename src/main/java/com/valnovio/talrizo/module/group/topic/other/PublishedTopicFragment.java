/*
 * Lists the topics a given user published, seeded from the group manager's cached list and
 * refreshed or extended from the server in pages of 20. The pull-to-refresh and load-more
 * listeners delegate to the public refresh and loadMore methods. Each of those wraps the caller's
 * callback: it first posts the adapter change to the main thread and then forwards the raw
 * response. refresh replaces the rows at page 0 and also updates the load-more controller and the
 * empty view. loadMore appends the next page and leaves the has-more decision to its caller. The
 * inner adapter owns the row list and the current page index and binds each topic into a view
 * holder.
 */
package com.valnovio.talrizo.module.group.topic.other;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.LoadMoreUtil.LoadMoreCallback;
import com.talrizo.core.util.LoadMoreUtil.LoadMoreController;
import com.talrizo.core.util.LoadMoreUtil.LoadMoreListener;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

public class PublishedTopicFragment extends BaseFragmentPh {

    @BindView(R.id.listView)
    RecyclerView listView;
    /**
     * Holds the rows and the last loaded page index that loadMore builds on.
     */
    PublishedTopicAdapter adapter = new PublishedTopicAdapter();
    /**
     * Set in init; refresh reads it inside its main-thread step, so refresh may only be called
     * after init has run.
     */
    LoadMoreController loadMoreHelper;

    long userId;

    public static Fragment build(long userId) {
        Fragment fragment = new PublishedTopicFragment();
        fragment.setArguments(BundleBuilder.create().putLong("KEY_L_USER_ID", userId).getBundle());
        return fragment;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.noResultText)).setText("Ta什么也没有发布啊～  T_T");

        // Read under the key that build writes; if the key is absent, Bundle.getLong yields 0.
        userId = savedInstanceState.getLong("KEY_L_USER_ID");
        listView.setPullToRefreshEnable(true);
        loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView listView, final LoadMoreCallback callback) {
                loadMore(getContext(), new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest action, ActionResponse resp, final GroupTopicsResponseBean loginResp) {
                        boolean success = ResponseBean.isSuccess(loginResp);
                        // The response is only read when success is true; any failure reports no
                        // further pages.
                        boolean hasMore = success && ResponseBean.hasMore(loginResp.isLast(), loginResp.getGroupTopics(), 20);
                        callback.setLoadMoreFinished(success, hasMore);
                    }
                });

            }
        });

        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(getContext(), new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest action, ActionResponse resp, GroupTopicsResponseBean loginResp) {
                        // This listener only clears the loading indicator; the row update,
                        // has-more flag and empty view are handled inside refresh.
                        listView.setLoading(false);
                    }
                });
            }
        });

        // Seeds the rows from the cache while the adapter's page stays at its default 0, so a
        // load-more before any refresh requests page 1.
        adapter.items = GroupManager.getInstance().getCachedUserGroupTopic(userId);
        listView.setAdapter(adapter);
        // The loading state is shown only when the cached list is empty.
        if (adapter.getRowCount() == 0) {
            listView.setLoading(true);
        }

        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object data, View v) {
                // Rows hold full topic beans, so the detail screen opens directly with the clicked
                // topic and needs no lookup.
                if (data instanceof GroupTopicBean) {
                    GroupTopicBean topic = (GroupTopicBean) data;
                    FlowUtil.startTopicDetail(asHost(), topic, null);
                }
            }
        });
    }

    /**
     * nextPage is fixed from adapter.page when the call starts, and page only changes once the
     * posted update runs, so two calls made before the first one finishes both request the same
     * page.
     */
    public void loadMore(Context context, final ActionTask.ResultCallback<GroupTopicsResponseBean> callback) {

        final int nextPage = adapter.page + 1;
        ActionTask.ResultCallback<GroupTopicsResponseBean> loadCallback = new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse resp, final GroupTopicsResponseBean loginResp) {
                // Only a non-null successful response changes the adapter; the caller's callback
                // is still invoked on failure, with the same possibly-null response.
                if (loginResp != null && loginResp.isSuccess()) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Appends the rows and stores nextPage, e.g. a success at page index 1
                            // leaves page at 2; a failure skips this, so the same page is asked
                            // for again.
                            adapter.addItems(loginResp.getGroupTopics(), nextPage);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                // The callback is optional; with null, only the adapter is updated.
                if (callback != null) {
                    callback.actionFinished(action, resp, loginResp);
                }
            }
        };

        GroupManager.getInstance().loadMoreGroupTopic(getContext(), userId, null, nextPage, 20, loadCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_listview_no_divider, container, false);
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    /**
     * Reloads from page 0 and replaces every row; unlike loadMore, it updates has-more and the
     * empty-result view itself on the main thread.
     */
    public void refresh(Context context, final ActionTask.ResultCallback<GroupTopicsResponseBean> callback) {
        ActionTask.ResultCallback<GroupTopicsResponseBean> loadCallback = new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse resp, final GroupTopicsResponseBean loginResp) {
                if (loginResp != null && loginResp.isSuccess()) {
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setAll(loginResp.getGroupTopics(), 0);
                            adapter.notifyDataSetChanged();
                            // Reached only on success, so a failed refresh leaves the previous
                            // has-more value in place.
                            loadMoreHelper.setHasMore(ResponseBean.hasMore(loginResp.isLast(), loginResp.getGroupTopics(), 20));
                            findViewById(R.id.noResult).setVisibility(adapter.getRowCount() == 0 ? View.VISIBLE : View.GONE);
                        }
                    });
                }
                if (callback != null) {
                    callback.actionFinished(action, resp, loginResp);
                }
            }
        };

        // The same request as loadMore, fixed to page 0.
        GroupManager.getInstance().loadMoreGroupTopic(getContext(), userId, null, 0, 20, loadCallback);
    }

    /**
     * The fragment reads and assigns items and page directly, so they are package-visible fields
     * rather than private state.
     */
    class PublishedTopicAdapter extends ItemAdapter<PublishedTopicViewHolder> {

        List<GroupTopicBean> items = new ArrayList<>();
        /**
         * Index of the last page passed to addItems or setAll; loadMore requests page + 1.
         */
        int page;

        /**
         * Records the page even when items is null, so a successful but empty response still
         * advances the index.
         */
        public void addItems(List<GroupTopicBean> items, int page) {
            this.page = page;
            if (items != null) {
                this.items.addAll(items);
            }
        }

        @Override
        public int getRowCount() {
            return items.size();
        }

        /**
         * Clears before adding, so a null list leaves the adapter empty but still at the given
         * page index.
         */
        public void setAll(List<GroupTopicBean> items, int page) {
            this.items.clear();
            this.page = page;
            if (items != null) {
                this.items.addAll(items);
            }
        }

        @Override
        public GroupTopicBean getItem(int w) {
            // Indexes the list directly, so a position at or beyond getRowCount throws.
            return items.get(w);
        }

        @Override
        public void onBindViewHolder(PublishedTopicViewHolder holder, int position) {
            GroupTopicBean topic = getItem(position);
            holder.titleView.setText(topic.getContentArticele().getTitle());
            // Shows the creation time relative to now.
            holder.timeView.setText(FormatUtil.timeTillNow(holder.itemView.getContext(), topic.getCreateTime()));
            String imageId = GroupTopicBean.getFirstContentImage(topic);
            holder.imageView.setImageId(imageId, "small");
            // setImageId is called even for a missing id; the view is then hidden when the id is
            // null or blank, e.g. an id of two spaces trims to length 0 and gives GONE.
            holder.imageView.setVisibility(imageId != null && imageId.trim().length() > 0 ? View.VISIBLE : View.GONE);

            // The selected state follows the topic's praised flag.
            holder.praiseCountView.setSelected(topic.isPraised());
            // Counts above 999 are capped: 1000 displays "999+", while 999 displays "999"; the
            // comment count below follows the same rule.
            holder.praiseCountView.setText(topic.getPraiseCount() > 999 ? "999+" : ""+topic.getPraiseCount());
            holder.commentCountView.setText(topic.getCommentCount() > 999 ? "999+" : ""+topic.getCommentCount());
        }

        @Override
        public PublishedTopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates without attaching to the parent, because the RecyclerView adds the row
            // itself.
            return new PublishedTopicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_item_1, parent, false));
        }
    }

    /**
     * Looks up the row's five child views once at construction so that binding uses the stored
     * references.
     */
    static class PublishedTopicViewHolder extends BaseViewHolder {
        TextView titleView;
        TextView timeView;
        LazyLoadingImageView imageView;
        TextView commentCountView;
        TextView praiseCountView;

        public PublishedTopicViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) findViewById(R.id.itemTitle);
            timeView = (TextView) findViewById(R.id.itemTime);
            imageView = (LazyLoadingImageView) findViewById(R.id.imageView);
            commentCountView = (TextView) findViewById(R.id.commentCount);
            praiseCountView = (TextView) findViewById(R.id.praiseCount);
        }
    }
}
