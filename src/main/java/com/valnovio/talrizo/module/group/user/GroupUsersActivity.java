/*
 * Shows the members of one group in a pull-to-refresh list with paging, and lets the viewer follow
 * members or open their profiles. init reads the group id, shows whatever GroupManager has cached
 * for it, and wires up refresh, load-more, row clicks and follow clicks. Refresh and load-more
 * both request pages of 20 from GroupManager, then reload the adapter from GroupManager's cache on
 * the main thread rather than from the response itself. Each time the adapter gets a list, it asks
 * UserManager for stats of members whose stats are not cached. Rows read user data and stats from
 * UserManager's caches at bind time, so any later notifyDataSetChanged picks up new cache
 * contents.
 */
package com.valnovio.talrizo.module.group.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.FollowBean;
import com.talrizo.core.bean.GroupUserBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.GroupUsersResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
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
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.LoadMoreUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupUsersActivity extends BaseActivityPh {

    @BindView(R.id.listView)
    private RecyclerView listView;
    /**
     * Created in init; refreshUsers reports through it whether another page exists after a
     * pull-to-refresh.
     */
    private LoadMoreUtil.LoadMoreController loadMoreHelper;

    /**
     * Lets the adapter hand follow clicks back to the activity; init sets it to call follow.
     */
    interface FollowButtonListener {
        public void onFollowButtonClicked(UserStatBean userStat);
    }

    /**
     * Holder for one row, inflated from follow_item; the adapter looks up the row's subviews again
     * on every bind.
     */
    static class UserViewHolder extends BaseViewHolder {

        public UserViewHolder(ViewGroup parent) {
            super(parent, R.layout.follow_item);
        }
    }

    class UserListAdapter extends ItemAdapter<UserViewHolder> {

        /**
         * Rows in display order, replaced whole by setUsers; a null list is treated as zero rows
         * by getRowCount.
         */
        List<GroupUserBean> users;

        FollowButtonListener followListener;

        @Override
        public int getRowCount() {
            return users != null ? users.size() : 0;
        }


        /**
         * Id of the last row's group-user record, which load-more uses as the paging cursor; 0
         * when the list is null or empty.
         */
        public long getLastUserId() {
            if (getRowCount() > 0) {
                return users.get(users.size() - 1).getId();
            }
            return 0;
        }

        /**
         * Uses the group-user record id, not the member's user id.
         */
        @Override
        public long getItemId(int position) {
            return getItem(position).getId();
        }

        /**
         * Swaps in the new list and starts a stats fetch for members without cached stats; callers
         * still call notifyDataSetChanged themselves.
         */
        public void setUsers(List<GroupUserBean> users) {
            this.users = users;
            updateUserState(users);
        }

        @Override
        public GroupUserBean getItem(int position) {
            return users.get(position);
        }


        /**
         * Fills a row from UserManager's caches: name and signature are blank when the user is not
         * cached yet, and the follow button shows only for other users whose cached relation
         * allows following. A missing stat leaves the button GONE, so the captured stat is
         * non-null whenever the button can be clicked. The click listener is replaced on each bind
         * and captures this bind's stat.
         */
        @Override
        public void onBindViewHolder(UserViewHolder baseViewHolder, int position) {
            View view = baseViewHolder.itemView;

            LazyLoadingImageView avatarView = (LazyLoadingImageView) view.findViewById(R.id.avatar);
            TextView userNameView = (TextView) view.findViewById(R.id.userName);
            TextView userSign = (TextView) view.findViewById(R.id.userSign);
            final TextView followButton = (TextView) view.findViewById(R.id.followButton);

            GroupUserBean groupUserBean = getItem(position);
            UserBean userBean = UserManager.getInstance().getCachedUser(groupUserBean.getUserId());
            userNameView.setText(userBean != null ? userBean.getUsername() : null);

            userSign.setText(userBean != null ? userBean.getSign() : null);

            if (userBean != null) {
                avatarView.setImageId(userBean.getAvatar(), "small2");
            } else {
                // Clears the bitmap so a recycled row does not keep a previous user's avatar.
                avatarView.setImageBitmap(null);
            }

            final UserStatBean userStat = UserManager.getInstance().getCachedUserState(groupUserBean.getUserId());
            if (ContextManager.getInstance().getCurrentUser().getId() == groupUserBean.getUserId()) {
                followButton.setVisibility(View.GONE);
            } else {
                // relations 0 and 2 still allow following
                followButton.setVisibility(userStat != null && (userStat.getRelation() == 0 || userStat.getRelation() == 2) ? View.VISIBLE : View.GONE);
            }
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (followListener != null) {
                        followListener.onFollowButtonClicked(userStat);
                    }
                }
            });
        }

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            return new UserViewHolder(viewGroup);
        }

    }

    /**
     * Created along with the activity, so init and every callback share one adapter for the
     * activity's lifetime.
     */
    private GroupUsersActivity.UserListAdapter userAdapter = new GroupUsersActivity.UserListAdapter();
    private long groupId;

    /**
     * Reloads the first page of 20 members after a pull-to-refresh; the adapter is then rebuilt
     * from GroupManager's cached list for the group, not from the response.
     */
    private void refreshUsers() {
        GroupManager.getInstance().refreshGroupUsers(getContext(), groupId, 20, new ActionTask.ResultCallback<GroupUsersResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupUsersResponseBean responseObject) {
                // Stops the refresh indicator whether the request succeeded or failed.
                listView.setLoading(false);
                boolean success = false;
                if (responseObject != null && responseObject.isSuccess()) {
                    success = true;
                }
                if (success) {
                    // Adapter changes are posted to the main thread through MainThreadUtil.
                    MainThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userAdapter.setUsers(GroupManager.getInstance().getCachedGroupUser(groupId));
                            userAdapter.notifyDataSetChanged();
                        }
                    });

                    // More pages exist when the response says isLast is false; failing that, a
                    // page of exactly 20 also counts as more. Example: 20 members with isLast null
                    // gives true, while 13 members with isLast null gives false.
                    boolean hasMore = false;
                    if (responseObject.isLast() != null && !responseObject.isLast().booleanValue()) {
                        hasMore = true;
                    } else if (responseObject.getGroupUsers() != null && responseObject.getGroupUsers().size() == 20) {
                        hasMore = true;
                    }
                    loadMoreHelper.setHasMore(hasMore);
                } else {
                    // On failure hasMore is not touched and keeps its previous value.
                    ViewUtil.showNetworkError(getContext(), responseObject);
                }
            }
        });
    }

    /**
     * Follows the member behind a row's follow button; a viewer who is not logged in is sent to
     * login instead, and no request is made.
     */
    private void follow(UserStatBean userState) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(AppUtil.getIContext(getContext()), null);
            return;
        }

        showDefaultLoading();
        UserManager.getInstance().requestFollowUser(this, userState, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean resultObject) {
                // The loading indicator is dismissed before the result is checked, so it closes on
                // both success and failure.
                dismissLoading();
                if (!(response.isSuccess() && resultObject != null && resultObject.isSuccess())) {
                    ViewUtil.showNetworkError(getContext(), resultObject);
                    return;
                }

                // Redraws every row so the follow buttons re-read UserManager's cached stats.
                MainThreadUtil.runOnUiThread(new Runnable() {
                    public void run() {
                        userAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

    }

    /**
     * Collects the ids of members without cached stats and fetches them in one request; nothing is
     * requested when the list is null or every member is already cached. On success all rows are
     * redrawn, since follow button visibility depends on these stats. A failed fetch shows nothing
     * and leaves those rows' buttons hidden.
     */
    private void updateUserState(List<GroupUserBean> groupUsers) {
        if (groupUsers != null) {
            List<Long> userIds = new ArrayList<Long>(groupUsers.size());
            for(GroupUserBean groupUserBean : groupUsers) {
                UserStatBean userStatBean = UserManager.getInstance().getCachedUserState(groupUserBean.getUserId());
                if (userStatBean==null) {
                    userIds.add(groupUserBean.getUserId());
                }
            }

            if (userIds.size()>0) {
                UserManager.getInstance().fetchUserStats(this, userIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean responseObject) {
                        if (response.isSuccess()) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    userAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void init(Bundle bundle) {
        // The group id is required; when it is absent the default -1 is returned and the activity
        // closes at once.
        groupId = bundle.getLong("KEY_L_GROUP_ID", -1);
        if (groupId == -1) {
            finish();
            return;
        }

        // The layout is set before the lines below that work with listView from this layout; the
        // adapter is attached last, after it has been given the cached list.
        setContentView(R.layout.group_user);
        // The header is inflated against getAboveHeader to get its layout params but is not
        // attached there; addAboveHeaderView adds it.
        listView.addAboveHeaderView(getLayoutInflater().inflate(R.layout.common_listview_header_placeholder, listView.getAboveHeader(), false));
        // Load-more uses the same page size of 20 as refreshUsers.
        loadMoreHelper = LoadMoreUtil.setListViewSupportLoadMore(listView, 20, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView listView, final LoadMoreUtil.LoadMoreCallback loadMoreCallback) {
                // Asks for 20 members after the last shown record id, so the adapter's last row is
                // the paging cursor.
                GroupManager.getInstance().loadMoreGroupUsers(getContext(), groupId, userAdapter.getLastUserId(), 20, new ActionTask.ResultCallback<GroupUsersResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, GroupUsersResponseBean responseObject) {
                        boolean success = false;
                        if (responseObject != null && responseObject.isSuccess()) {
                            success = true;
                        }
                        if (success) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    userAdapter.setUsers(GroupManager.getInstance().getCachedGroupUser(groupId));
                                    userAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                        // Same hasMore rule as refreshUsers, except that a failed request always
                        // reports no more pages; loadMoreCallback receives both flags.
                        boolean hasMore = false;
                        if (!success) {
                            hasMore = false;
                        } else if (responseObject.isLast() != null && !responseObject.isLast().booleanValue()) {
                            hasMore = true;
                        } else if (responseObject.getGroupUsers() != null && responseObject.getGroupUsers().size() == 20) {
                            hasMore = true;
                        }
                        loadMoreCallback.setLoadMoreFinished(success, hasMore);
                    }
                });
            }
        });

        listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshUsers();
            }
        });

        // Tapping a row opens that member's profile, except on the viewer's own row, where nothing
        // happens.
        userAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClicked(int position, Object itemData, View itemView) {
                if (itemData instanceof GroupUserBean) {
                    long userId = ((GroupUserBean) itemData).getUserId();
                    if (userId != ContextManager.getInstance().getCurrentUser().getId()) {
                        FlowUtil.startUserProfile(getHostInterface(), userId);
                    }
                }
            }
        });
        userAdapter.followListener = new FollowButtonListener() {
            @Override
            public void onFollowButtonClicked(UserStatBean userState) {
                follow(userState);
            }
        };

        // Shows whatever GroupManager has cached before any network request is made.
        userAdapter.setUsers(GroupManager.getInstance().getCachedGroupUser(groupId));
        listView.setAdapter(userAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listView = null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws rows when the activity comes back to the foreground, so they reflect cache
        // changes made while it was stopped.
        userAdapter.notifyDataSetChanged();
    }

    @Override
    protected void reloadUi(ModelNotifier mn) {
    }
}
