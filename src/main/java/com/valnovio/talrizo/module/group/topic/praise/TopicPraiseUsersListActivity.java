/*
 * Shows the users who praised one group topic, picked by the topic id in the launch bundle. init
 * takes the topic from the GroupManager cache, or queries it when it is not cached. It then wires
 * pull-to-refresh and load-more to GroupManager praise requests; after each request the rows are
 * re-read from the manager's cached praise list for the topic by reloadUi, not taken from the
 * response. After each request, checkUsers fetches praisers missing from the UserManager cache and
 * redraws the rows. The activity and its inner adapter share the topic and the row list, and a
 * row's thank button reaches a GroupManager request through ThankButtonListener.
 */
package com.valnovio.talrizo.module.group.topic.praise;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.PraiseTopicBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.GroupTopicResponseBean;
import com.talrizo.core.bean.response.PraiseTopicsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.OnItemClickListener;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicPraiseUsersListActivity extends BaseActivityPh<GroupManager> {
    /**
     * Stays null until found in the cache or returned by queryTopic. While it is null, load-more
     * sends nothing and refresh only stops the spinner.
     */
    private GroupTopicBean topic;
    /**
     * Built in the constructor so it exists before init attaches it and before any callback reads
     * it.
     */
    TopicPraiseUsersAdapter adapter;

    @BindView(R.id.listView)
    RecyclerView listView;

    public TopicPraiseUsersListActivity() {
        adapter = new TopicPraiseUsersAdapter();
    }

    // Queries the users that are not cached yet and refreshes the list once they arrive
    private void checkUsers(List<PraiseTopicBean> topics) {
        // Ids go into a plain list, so a user who appears on two rows is added twice.
        List<Long> userIds = new ArrayList<>();
        // An exception during the scan is dropped, and the ids gathered before it are still
        // queried.
        try {
            if (topics != null) {
                for (PraiseTopicBean bean : topics) {
                    UserBean userBean = UserManager.getInstance().getCachedUser(bean.getUserId());
                    if (userBean == null) {
                        userIds.add(bean.getUserId());
                    }
                }
            }
        } catch (Exception e) {
        }
        // No request is made when the list is null or empty, or when every praiser is already
        // cached.
        if (userIds.size() > 0) {
            UserManager.getInstance().queryUsers(this, userIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, final UsersResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Rows read users from the UserManager cache when bound, so a
                                // redraw is enough to show the newly fetched names and avatars.
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void init(Bundle paras) {
        long topicId = paras.getLong("KEY_L_TOPIC_ID", -1);
        // -1 is the default for a missing id; the activity closes before any layout is set.
        if (topicId == -1) {
            finish();
            return;
        }
        // May be null; that case is handled by the queryTopic branch further down.
        topic = GroupManager.getInstance().getCachedGroupTopic(topicId);
        setContentView(R.layout.feed_praise_list);
        listView.addAboveHeaderView(getLayoutInflater().inflate(R.layout.common_listview_header_placeholder, listView.getAboveHeader(), false));
        // Page size 20 must match the size sent in the requests and the size used in the hasMore
        // checks.
        final LoadMoreUtil.LoadMoreController loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView lv, final LoadMoreUtil.LoadMoreCallback callback) {
                if (topic != null) {
                    // null fills the user slot so the request is scoped by topic
                    // (UserPraiseTopicsActivity passes it the other way round); the cursor is the
                    // id of the last row, or 0 when there are none.
                    GroupManager.getInstance().loadMorePraiseTopic(getContext(), topic.getId(), null, adapter.getLastTopicId(), 20, new ActionTask.ResultCallback<PraiseTopicsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, final PraiseTopicsResponseBean result) {
                            boolean success = result != null && result.isSuccess();
                            // success is tested first, so result is never dereferenced when null.
                            // Examples: isLast null with 20 items gives true; isLast null with 13
                            // items gives false; isLast false gives true whatever the size.
                            boolean hasMore = success && (((result.isLast() != null && !result.isLast()) || (result.getPraiseTopics() != null && result.getPraiseTopics().size() == 20)));
                            callback.setLoadMoreFinished(success, hasMore);
                            if (result != null) {
                                // The page is not appended from result; reloadUi re-reads the
                                // cached list for the topic.
                                reloadUiNow();
                            }
                            // checkUsers reads adapter.topics, so it is posted to the main thread,
                            // where reloadUi replaces that list.
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    checkUsers(adapter.topics);
                                }
                            });
                        }
                    });
                }
            }
        });
        listView.setPullToRefreshEnable(true);
        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (topic != null) {
                    // Hidden during a refresh; reloadUi decides its visibility again once data is
                    // back.
                    findViewById(R.id.noResult).setVisibility(View.GONE);
                    GroupManager.getInstance().refreshPraiseTopic(getContext(), topic.getId(), null, 20, new ActionTask.ResultCallback<PraiseTopicsResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, final PraiseTopicsResponseBean result) {
                            // The pull spinner is stopped before the result is examined, so it
                            // ends on failure too.
                            listView.setLoading(false);
                            boolean success = result != null && result.isSuccess();
                            boolean hasMore = success && (((result.isLast() != null && !result.isLast()) || (result.getPraiseTopics() != null && result.getPraiseTopics().size() == 20)));
                            // A short first page (fewer than 20 rows and isLast not false) turns
                            // load-more off until the next refresh.
                            loadMoreController.setHasMore(hasMore);
                            if (result != null) {
                                reloadUiNow();
                            } else {
                                ViewUtil.showNetworkError(getContext(), result);
                            }
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    checkUsers(adapter.topics);
                                }
                            });

                        }
                    });
                } else {
                    // With no topic yet there is nothing to request, but the spinner still has to
                    // be stopped.
                    listView.setLoading(false);
                }
            }
        });
        listView.setAdapter(adapter);
        adapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, final Object obj, View parent) {
                if (obj instanceof PraiseTopicBean) {
                    // A row click opens the profile of the user who gave that praise.
                    FlowUtil.startUserProfile(getHostInterface(), ((PraiseTopicBean) obj).getUserId());
                }
            }
        });

        // Rows look up this field at click time, so rows bound before this assignment still reach
        // it.
        adapter.thankListener = new ThankButtonListener() {
            @Override
            public void onThankButtonClicked(final PraiseTopicBean topicBean) {
                // The loading indicator is dismissed in the callback on both success and failure.
                showDefaultLoading();
                GroupManager.getInstance().thankPraiseTopic(getContext(), topicBean, new ActionTask.ResultCallback<ResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, final ResponseBean result) {
                        dismissLoading();
                        if (result != null && result.isSuccess()) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Redrawing lets each row show its bean's thank state, which
                                    // drives the button's label and enabled state.
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            ViewUtil.showNetworkError(getContext(), result);
                        }
                    }
                });
            }
        };

        // With no cached topic, the topic is fetched first and the list only starts loading once
        // topic is set.
        if (topic == null) {
            showDefaultLoading();
            GroupManager.getInstance().queryTopic(this, topicId, new ActionTask.ResultCallback<GroupTopicResponseBean>() {

                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, final GroupTopicResponseBean result) {
                    dismissLoading();
                    if (result != null && result.isSuccess()) {
                        MainThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // topic is assigned on the main thread before reloadUiNow, so
                                // reloadUi sees it and fills the adapter.
                                topic = result.getGroupTopic();
                                reloadUiNow();
                                listView.setLoading(true);
                            }
                        });
                    } else {
                        ViewUtil.showNetworkError(getContext(), result);
                    }
                }
            });
        } else {
            // With a cached topic, cached rows are shown at once, and a load starts only when
            // there are none.
            adapter.topic = topic;
            adapter.topics = GroupManager.getInstance().getCachedPraiseTopicsUsers(topic.getId());
            adapter.notifyDataSetChanged();
            if (adapter.topics == null || adapter.topics.size() == 0) {
                listView.setLoading(true);
            }
        }
    }

    @Override
    protected GroupManager onCreateModel(Bundle paras) {
        return GroupManager.getInstance();
    }

    @Override
    protected void reloadUi(GroupManager m) {
        if (topic != null) {
            adapter.topic = topic;
            adapter.topics = GroupManager.getInstance().getCachedPraiseTopicsUsers(topic.getId());
            adapter.notifyDataSetChanged();
            // The empty view is only shown to the topic's author when there are no rows; other
            // viewers never see it.
            if (topic.getUserId() == ContextManager.getInstance().getCurrentUser().getId()) {
                findViewById(R.id.noResult).setVisibility(adapter.getRowCount() > 0 ? View.GONE : View.VISIBLE);
            } else {
                findViewById(R.id.noResult).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.noResult).setVisibility(View.GONE);
        }
    }


    static class PraiseUserViewHolder extends BaseViewHolder {
        public PraiseUserViewHolder(ViewGroup parent) {
            super(parent, R.layout.feed_praise_item);
        }
    }

    interface ThankButtonListener {
        public void onThankButtonClicked(PraiseTopicBean topic);
    }

    /**
     * Holds the praise rows for one topic. The activity assigns topic, topics and thankListener
     * directly instead of passing them through a constructor.
     */
    class TopicPraiseUsersAdapter extends ItemAdapter<PraiseUserViewHolder> {
        GroupTopicBean topic;
        List<PraiseTopicBean> topics = new ArrayList<>();
        ThankButtonListener thankListener;

        @Override
        public int getRowCount() {
            // topics can be null because reloadUi stores the cache result as is.
            return topics == null ? 0 : topics.size();
        }

        /**
         * Returns 0 when the list is empty or null. This value is passed as the load-more cursor.
         */
        public long getLastTopicId() {
            // For rows with ids 50, 42 and 37 this returns 37, which becomes the load-more cursor.
            return topics != null && topics.size() > 0 ? topics.get(topics.size() - 1).getId() : 0;
        }

        @Override
        public long getItemId(int position) {
            return topics.get(position).getId();
        }

        @Override
        public PraiseTopicBean getItem(int position) {
            return topics.get(position);
        }

        @Override
        public void onBindViewHolder(final PraiseUserViewHolder holder, int position) {
            final View view = holder.itemView;

            LazyLoadingImageView avatarView = (LazyLoadingImageView) view.findViewById(R.id.avatar);
            ImageView identifier = (ImageView) view.findViewById(R.id.identifier);
            TextView descView = (TextView) view.findViewById(R.id.desc);
            TextView thankButton = (TextView) view.findViewById(R.id.thankButton);
            TextView followButton = (TextView) view.findViewById(R.id.followButton);

            final PraiseTopicBean praiseTopic = getItem(position);

            // Null until checkUsers has fetched this praiser; the row is redrawn when that fetch
            // succeeds.
            UserBean user = UserManager.getInstance().getCachedUser(praiseTopic.getUserId());

            com.valnovio.talrizo.util.ViewUtil.updateUserIdentifier(identifier, user);

            if (user != null) {
                avatarView.setImageId(user.getAvatar(), "small2");
                descView.setText(user.getUsername() + "  " + FormatUtil.timeTillNow(holder.itemView.getContext(), praiseTopic.getCreateTime()) + "赞过你");
            } else {
                // Recycled views would otherwise keep a previous row's avatar.
                avatarView.setImageBitmap(null);
                descView.setText("  " + FormatUtil.timeTillNow(holder.itemView.getContext(), praiseTopic.getCreateTime()) + "赞过你");
            }

            thankButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (thankListener != null) {
                        thankListener.onThankButtonClicked(praiseTopic);
                    }
                }
            });

            UserBean user1 = ContextManager.getInstance().getCurrentUser();
            long uid = user1.getId();
            // Shown only to the topic's author and never on their own praise. Example: current
            // user 7 on topic by 7, praiser 9 gives visible; praiser 7 gives gone.
            thankButton.setVisibility(uid == topic.getUserId() && uid != praiseTopic.getUserId() ? View.VISIBLE : View.GONE);
            // getThank of 1 marks the praise as thanked: the button is disabled and gets the other
            // label.
            thankButton.setEnabled(praiseTopic.getThank() != 1);
            thankButton.setText(praiseTopic.getThank() == 1 ? "已答谢" : "答谢");
            followButton.setVisibility(View.GONE);
        }

        @Override
        public PraiseUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PraiseUserViewHolder(parent);
        }
    }

}
