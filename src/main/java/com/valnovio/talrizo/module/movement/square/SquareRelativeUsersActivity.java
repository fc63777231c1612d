/*
 * Shows a paged, pull-to-refresh list of users tied to one feed entry, identified by a feed id in
 * the bundle given to init. A refresh requests page 0 and replaces the adapter's rows; load-more
 * requests the page after the one the adapter last stored and appends it. The adapter keeps only
 * square-user records and fills in names, avatars and stats from UserManager's caches at bind
 * time. It batch-queries any ids missing from those caches and rebinds when a query succeeds.
 * Tapping a row opens that user's profile, and the follow button guards against repeated taps for
 * the same user.
 */
package com.valnovio.talrizo.module.movement.square;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.StSquareUserBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.StSquareUsersResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.ui.recyclerview.RecyclerView;
import com.talrizo.core.util.AppUtil;
import com.talrizo.core.util.LoadMoreUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@BindLayout(R.layout.st_relative_users)
public class SquareRelativeUsersActivity extends BaseActivityPh {

    @BindView(R.id.listView)
    RecyclerView listView;

    /**
     * Set once in init. Zero means the bundle had no feed id, and the screen then closes before
     * any list setup.
     */
    long feedId;

    /**
     * Used as the request size and as the threshold given to LoadMoreUtil and
     * ResponseBean.hasMore, so all three stay in step.
     */
    final int pageSize = 20;
    UserAdapter userAdapter = new UserAdapter();

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Reads from the bundle passed to init; a missing key defaults to 0.
        feedId = savedInstanceState.getLong("KEY_L_FEED", 0);
        if (feedId == 0) {
            finish();
            // The return skips adapter and listener setup, so a closing screen issues no request.
            return;
        }

        this.listView.setAdapter(userAdapter);
        final LoadMoreUtil.LoadMoreController loadMoreController = LoadMoreUtil.setListViewSupportLoadMore(this.listView, pageSize, new LoadMoreUtil.LoadMoreListener() {
            @Override
            public void onStartLoadMore(RecyclerView listView, final LoadMoreUtil.LoadMoreCallback loadMoreCallback) {
                // Page numbers follow the adapter. After a refresh stores page 0, the first
                // load-more asks for page 1; once addUsers stores 1, the next asks for 2. The page
                // is stored only on success, so a failed load is retried with the same number.
                final int page = userAdapter.getPage() + 1;
                FeedManager.getInstance().loadStUserPage(getContext(), page, pageSize, feedId, new ActionTask.ResultCallback<StSquareUsersResponseBean>() {
                    @Override
                    public void actionFinished(final ActionRequest request, ActionResponse response, final StSquareUsersResponseBean bean) {
                        SquareRelativeUsersActivity.this.listView.setLoading(false);
                        final boolean isSuccessed = ResponseBean.isSuccess(bean);
                        // The && short-circuit reads bean's fields only after isSuccess has
                        // passed, so a failed request always reports no more pages.
                        final boolean hasMore = isSuccessed && ResponseBean.hasMore(bean.isLast(), bean.getData(), pageSize);
                        // Reports the outcome to the load-more helper right away; the rows are
                        // appended later in the posted runnable.
                        loadMoreCallback.setLoadMoreFinished(isSuccessed, hasMore);
                        if (isSuccessed) {
                            // List changes and notifyDataSetChanged are posted to the main thread
                            // so that the adapter is only mutated there.
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    userAdapter.addUsers(bean.getData(), page);
                                    userAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }
        });


        this.listView.setPullToRefreshEnable(true);
        this.listView.setPullToRefreshSimpleListener(new RecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 0, however far the list has been paged.
                FeedManager.getInstance().loadStUserPage(getContext(), 0, pageSize, feedId, new ActionTask.ResultCallback<StSquareUsersResponseBean>() {
                    @Override
                    public void actionFinished(final ActionRequest request, ActionResponse response, final StSquareUsersResponseBean bean) {
                        SquareRelativeUsersActivity.this.listView.setLoading(false);
                        final boolean isSuccessed = ResponseBean.isSuccess(bean);
                        final boolean hasMore = isSuccessed && ResponseBean.hasMore(bean.isLast(), bean.getData(), pageSize);
                        // Resets the load-more state from the first page's result. A failed
                        // refresh sets it to false and shows an error without touching the rows.
                        loadMoreController.setHasMore(hasMore);
                        if (isSuccessed) {
                            MainThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The one-argument setUsers resets the adapter's page to 0,
                                    // and the next load-more builds on that.
                                    userAdapter.setUsers(bean.getData());
                                    userAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            showNetworkError(bean);
                        }
                    }
                });
            }
        });
        // Called last, after the adapter and both listeners are attached.
        this.listView.refresh(true);
    }

    /**
     * Holds the four child views of R.layout.user_item, looked up once when the holder is created.
     */
    static class UserViewHolder extends BaseViewHolder {
        LazyLoadingImageView avatarImage;
        ImageView userIdentifier;
        TextView usernameView;
        TextView followButton;

        public UserViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            avatarImage = (LazyLoadingImageView) findViewById(R.id.avatar);
            userIdentifier = (ImageView) findViewById(R.id.userIdentifier);
            usernameView = (TextView) findViewById(R.id.title);
            followButton = (TextView) findViewById(R.id.followButton);
        }

    }


    /**
     * Holds the square-user rows and the last loaded page number. Profiles and stats are not
     * stored here; they are looked up in UserManager's caches on every bind.
     */
    public static class UserAdapter extends ItemAdapter<UserViewHolder> {

        /**
         * Set by the two-argument addUsers or setUsers; the one-argument setUsers resets it to 0.
         */
        private int page;
        private List<StSquareUserBean> users = new ArrayList<StSquareUserBean>();

        /**
         * Starts false, and follow buttons stay gone until setShowFollowButton(true) is called.
         */
        private boolean showFollowButton;
        /**
         * Ids with a follow request in flight. follow ignores taps for an id already in this set,
         * and the callback removes the id whatever the outcome.
         */
        Set<Long> followingUserIds = new HashSet<Long>();

        /**
         * Scans every row and builds two separate lists: ids with no cached profile and ids with
         * no cached stats, since either cache can be missing on its own. At most one batch query
         * is sent per list, and none when both caches are complete. Each scan covers all rows, so
         * after an append, ids still missing from earlier rows are requested again.
         */
        private void loadMissingUsers() {
            List<Long> uids = new ArrayList<Long>();
            List<Long> stateUids = new ArrayList<Long>();
            for (StSquareUserBean u : this.users) {
                UserBean user = UserManager.getInstance().getCachedUser(u.getUserId());
                if (user == null) {
                    uids.add(u.getUserId());
                }
                UserStatBean stat = UserManager.getInstance().getCachedUserState(u.getUserId());
                if (stat == null) {
                    stateUids.add(u.getUserId());
                }
            }

            if (uids.size() > 0) {
                UserManager.getInstance().queryUsers(AppManager.getInstance().getAppContext(), uids, new ActionTask.ResultCallback<UsersResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean bean) {
                        if (ResponseBean.isSuccess(bean)) {
                            // On success, rebinds so that onBindViewHolder reads the caches again.
                            // A failure leaves rows showing null names and avatars.
                            refreshOnUiThread();
                        }
                    }
                });
            }

            if (stateUids.size() > 0) {
                UserManager.getInstance().queryUserStates(AppManager.getInstance().getAppContext(), stateUids, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean bean) {
                        if (ResponseBean.isSuccess(bean)) {
                            refreshOnUiThread();

                        }
                    }
                });
            }
        }

        /**
         * The id is added before the request and removed in its callback, so a tap while a request
         * is pending returns at once. For example, two quick taps on one user send a single
         * request.
         */
        private void follow(final UserStatBean userStat) {

            if (followingUserIds.contains(userStat.getUserId())) {
                return;
            }
            followingUserIds.add(userStat.getUserId());

            UserManager.getInstance().requestFollowUser(AppManager.getInstance().getAppContext(),userStat, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                    followingUserIds.remove(userStat.getUserId());
                    // The rebind is posted so that notifyDataSetChanged runs on the main thread.
                    MainThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }

        /**
         * Appends the rows, then rescans for missing cache entries. A null list still triggers the
         * scan.
         */
        public void addUsers(List<StSquareUserBean> users) {
            if (users != null) {
                this.users.addAll(users);
            }
            this.loadMissingUsers();
        }

        @Override
        public int getRowCount() {
            return this.users.size();
        }

        @Override
        public StSquareUserBean getItem(int position) {
            return this.users.get(position);
        }

        @Override
        public long getItemId(int position) {
            StSquareUserBean item = getItem(position);
            // Row ids come from the square-user record's own id, not from the user id.
            return item.getId();
        }

        public void setShowFollowButton(boolean showFollowButton) {
            this.showFollowButton = showFollowButton;
        }

        /**
         * Clears the rows and resets page to 0 before adding, so a null list leaves the adapter
         * empty.
         */
        public void setUsers(List<StSquareUserBean> users) {
            this.users.clear();
            page = 0;
            if (users != null) {
                this.users.addAll(users);
            }
            this.loadMissingUsers();
        }

        @Override
        public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UserViewHolder(parent, R.layout.user_item);
        }

        @Override
        public void onBindViewHolder(UserViewHolder vh, int position) {
            final StSquareUserBean item = getItem(position);
            // Either lookup may return null until loadMissingUsers' queries finish. The bind still
            // runs, passing null to the views.
            UserBean user = UserManager.getInstance().getCachedUser(item.getUserId());
            final UserStatBean userStat = UserManager.getInstance().getCachedUserState(item.getUserId());

            vh.avatarImage.setImageId(user != null ? user.getAvatar() : null, "small2");
            ViewUtil.updateUserIdentifier(vh.userIdentifier, user);
            vh.usernameView.setText(user != null ? user.getUsername() : null);
            com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(vh.usernameView, userStat, 0xff3a3c4b);

            // Visible only when the flag is on, stats are cached and
            // UserStatBean.isFollowed(userStat) is true. Otherwise the button is GONE and takes no
            // space.
            vh.followButton.setVisibility(showFollowButton && userStat != null && UserStatBean.isFollowed(userStat) ? View.VISIBLE : View.GONE);
            // Listeners are set again on each bind because holders are recycled and must capture
            // this position's item and stats.
            vh.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    follow(userStat);
                }
            });

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile through the clicked view's context, so the adapter holds
                    // no reference to the activity.
                    FlowUtil.startUserProfile(AppUtil.getIContext(v.getContext()), item.getUserId());
                }
            });

        }

        /**
         * Used by load-more; the page is recorded after the rows are appended.
         */
        public void addUsers(List<StSquareUserBean> users, int page) {
            this.addUsers(users);
            this.page = page;
        }

        /**
         * Stores the given page after the one-argument setUsers has reset it to 0.
         */
        public void setUsers(List<StSquareUserBean> users, int page) {
            this.setUsers(users);
            this.page = page;
        }

        public int getPage() {
            return page;
        }
    }


}
