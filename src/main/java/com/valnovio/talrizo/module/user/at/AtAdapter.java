/*
 * setFollows or appendFollows store follow records and call prefetchUsers. That method requests
 * uncached users and stats for both ends of each record, skipping the current user, and redraws
 * the list on the main thread when a request succeeds. bindViewHolder only reads those caches.
 * followUser uses pendingUserIds to drop repeat taps while a request for the same user is running.
 * setShowFollowButton has to be called before the records are set, because prefetchUsers skips the
 * stats fetch while it is off.
 */
package com.valnovio.talrizo.module.user.at;

import androidx.recyclerview.widget.RecyclerView;
import com.talrizo.core.network.action.ActionTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.FollowBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists follow records. Each row shows the user behind the record's to-id, and the button state
 * comes from the stat of that same to-id.
 */
public class AtAdapter extends ViewHolderAdapter {
    static class XViewHolder extends ViewHolder {
        LazyLoadingImageView avatarView;
        ImageView identifierView;
        TextView titleText;
        TextView followButton;

        public XViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);

            avatarView = (LazyLoadingImageView) findViewById(R.id.avatar);
            titleText = (TextView) findViewById(R.id.title);
            identifierView = (ImageView) findViewById(R.id.userIdentifier);
            followButton = (TextView) findViewById(R.id.followButton);
        }
    }

    /**
     * Gates both the button's visibility and the stats fetch in prefetchUsers.
     */
    private boolean showFollowButton;

    private List<FollowBean> follows = new ArrayList<FollowBean>();

    // Ids of users with a follow request still in flight.
    Set<Long> pendingUserIds =  new HashSet<Long>();
    /**
     * A repeat tap on a user whose request is still pending returns early. The id is released when
     * the callback runs, whatever the result, and the list is redrawn either way.
     */
    private void followUser(final UserStatBean user) {
        if (pendingUserIds.contains(user.getUserId())) {
            return;
        }
        pendingUserIds.add(user.getUserId());

        UserManager.getInstance().requestFollowUser(App.currentApp().getApplicationContext(), user, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response,
                    ResponseBean result) {
                pendingUserIds.remove(user.getUserId());
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        AtAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    // Loads users and stats other than the current user's that are not cached yet.
    private void prefetchUsers() {
        List<Long> userIds = new ArrayList<Long>();
        List<Long> statIds = new ArrayList<Long>();

        for(FollowBean follow : follows) {
            // Both the from and to ids are checked, though binding reads only the to-id. The
            // current user's id is never queried.
            if (follow.getFromUserId() != ContextManager.getInstance().getCurrentUser().getId() && UserManager.getInstance().getCachedUser(follow.getFromUserId()) == null) {
                userIds.add(follow.getFromUserId());
            }
            if (follow.getToUserId() != ContextManager.getInstance().getCurrentUser().getId() && UserManager.getInstance().getCachedUser(follow.getToUserId()) == null) {
                userIds.add(follow.getToUserId());
            }
            if (follow.getFromUserId() != ContextManager.getInstance().getCurrentUser().getId() && UserManager.getInstance().getCachedUserState(follow.getFromUserId()) == null) {
                statIds.add(follow.getFromUserId());
            }
            if (follow.getToUserId() != ContextManager.getInstance().getCurrentUser().getId() && UserManager.getInstance().getCachedUserState(follow.getToUserId()) == null) {
                statIds.add(follow.getToUserId());
            }
        }
        // Stats are only requested while the button is on. Turning it on later fetches nothing
        // until the next set or append.
        if (showFollowButton && statIds.size()>0) {
            UserManager.getInstance().fetchUserStats(App.currentApp().getApplicationContext(), statIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                AtAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
        // Each successful response redraws every row, so the user and stats requests can finish in
        // either order.
        if (userIds.size()>0) {
            UserManager.getInstance().queryUsers(App.currentApp().getApplicationContext(), userIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                AtAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public int getCount() {
        return follows.size();
    }

    public XViewHolder newViewHolder(final ViewGroup parent, int position) {
        // One layout for all rows; the position argument is unused.
        return new XViewHolder(parent, R.layout.user_item);
    }

    @Override
    public Object getItem(int position) {
        return getFollow(position);
    }

    public void bindViewHolder(XViewHolder viewHolder, int position) {
        final FollowBean follow = getFollow(position);
        UserBean user = UserManager.getInstance().getCachedUser(follow.getToUserId());
        // Avatar and title stay null until the to-id user is cached and a successful queryUsers
        // redraws the list.
        viewHolder.avatarView.setImageId(user != null ? user.getAvatar() : null, "small2");
        ViewUtil.updateUserIdentifier(viewHolder.identifierView, user);
        viewHolder.titleText.setText(user != null ? user.getUsername() : null);

        final UserStatBean stat = UserManager.getInstance().getCachedUserState(follow.getToUserId());
        // Hidden when the button is off or the to-id's stat is not cached yet. A stats fetch
        // later redraws the row.
        viewHolder.followButton.setVisibility(showFollowButton && stat!=null && !UserStatBean.isFollowed(stat)? View.VISIBLE : View.GONE);
        // The listener uses the stat read in this bind, and can only fire while the button is
        // visible, which needs a non-null stat.
        viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followUser(stat);
            }
        });
    }

    public void setFollows(List<FollowBean> follows) {
        this.follows.clear();
        if (follows != null) {
            this.follows.addAll(follows);
        }
        // Each call prefetches for the whole stored list.
        this.prefetchUsers();
    }

    public void setShowFollowButton(boolean show) {
        this.showFollowButton = show;
    }

    /**
     * Returns the id of the last stored record, or 0 when the list is empty.
     */
    public long getLastId() {
        return this.follows.size() > 0 ? this.follows.get(this.follows.size() - 1).getId() : 0L;
    }

    public FollowBean getFollow(int index) {
        return this.follows.get(index);
    }

    public void appendFollows(List<FollowBean> newFollows) {
        if (newFollows != null) {
            this.follows.addAll(newFollows);
        }
        // Rescans the whole list, but ids already cached are skipped, so in practice mostly the
        // new records send requests.
        this.prefetchUsers();
    }

    /**
     * Uses the follow record's id as the item id.
     */
    @Override
    public long getItemId(int position) {
        return getFollow(position).getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((XViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }
}
