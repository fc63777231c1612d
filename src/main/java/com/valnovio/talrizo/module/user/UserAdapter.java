/*
 * Lists users with avatar, identifier badge, name and an optional follow button, backed by a list
 * that setUsers replaces and addUsers extends. Each list change calls loadMissingStats, which
 * queries UserManager for stats not yet cached; bindViewHolder reads that cache, so a row's name
 * color and follow button depend on whether its stat has arrived. Tapping follow goes through
 * followUser, which tracks running requests in pendingUserIds and refreshes the list when each
 * finishes. total is a separate caller-supplied count.
 */
package com.valnovio.talrizo.module.user;

import android.content.Context;
import com.talrizo.core.network.action.ActionTask;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserAdapter extends ViewHolderAdapter {
    static class XViewHolder extends ViewHolder {
        LazyLoadingImageView avatarView = (LazyLoadingImageView) findViewById(R.id.avatar);
        ImageView identifierView = (ImageView) findViewById(R.id.userIdentifier);
        TextView titleView = (TextView) findViewById(R.id.title);
        TextView followButton = (TextView) findViewById(R.id.followButton);

        public XViewHolder(ViewGroup p, int resId) {
            super(p, resId);
        }
    }

    private List<UserBean> users = new ArrayList<UserBean>();
    /**
     * Count supplied by the caller, independent of users.size(); only setUsersAndTotal sets a
     * non-zero value, setUsers resets it to 0 and addUsers leaves it unchanged.
     */
    private int total;
    /**
     * False by default, so follow buttons stay hidden until setShowFollow(true).
     */
    private boolean showFollow;

    // Ids of users whose follow request is still running
    Set<Long> pendingUserIds = new HashSet<Long>();

    /**
     * A second tap while the same user's request is running is ignored. The id is cleared and the
     * list refreshed on every finish, success or failure, so after a failure the user can tap
     * again.
     */
    private void followUser(final UserStatBean stat) {
        if (pendingUserIds.contains(stat.getUserId())) return;
        pendingUserIds.add(stat.getUserId());
        UserManager.getInstance().requestFollowUser(App.currentApp().getApplicationContext(), stat, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean resp) {
                pendingUserIds.remove(stat.getUserId());
                MainThreadUtil.post(new Runnable() {
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Scans the whole list rather than only new users, so addUsers re-checks earlier rows too; all
     * missing ids go in one query, and only a successful response triggers a refresh.
     */
    private void loadMissingStats() {
        List<Long> missingUserIds = new ArrayList<Long>();
        for (UserBean u : users) {
            UserStatBean s = UserManager.getInstance().getCachedUserState(u.getId());
            if (s == null) {
                missingUserIds.add(u.getId());
            }
        }
        if (missingUserIds.size() > 0) {
            Context context = App.currentApp().getApplicationContext();
            UserManager.getInstance().queryUserStates(context, missingUserIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean resp) {
                    if (ResponseBean.isSuccess(resp)) {
                        MainThreadUtil.post(new Runnable() {
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public int getCount() {
        return this.users.size();
    }

    public XViewHolder newViewHolder(ViewGroup p, int itemViewType) {
        XViewHolder vh = new XViewHolder(p, R.layout.user_item);
        return vh;
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    public void bindViewHolder(XViewHolder holder, int position) {
        final UserBean u = getUser(position);
        final UserStatBean stat = UserManager.getInstance().getCachedUserState(u.getId());

        holder.avatarView.setImageId(u.getAvatar(), "small2");
        ViewUtil.updateUserIdentifier(holder.identifierView, u);

        holder.titleView.setText(u.getUsername());
        ViewUtil.updateUserNameTextViewColor(holder.titleView, stat, 0xFF3A3C4B);
        // The button shows only when showFollow is on, the stat is cached and it does not mark the
        // user as followed; with no stat it stays hidden, which keeps the listener's stat non-null
        // whenever the button can be tapped.
        holder.followButton.setVisibility(showFollow && stat != null && !UserStatBean.isFollowed(stat) ? View.VISIBLE : View.GONE);
        // A new listener is set on each bind because holders are reused; it captures the stat read
        // at bind time.
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followUser(stat);
            }
        });
    }

    public void setUsers(List<UserBean> users) {
        this.users.clear();
        this.total = 0;
        if (users != null) {
            this.users.addAll(users);
        }
        loadMissingStats();
    }

    public void setUsersAndTotal(List<UserBean> users, int total) {
        // This replaces the current list, and then overwrites total.
        setUsers(users);
        this.total = total;
    }

    /**
     * Takes effect on the next bind; this setter does not refresh rows itself.
     */
    public void setShowFollow(boolean showFollow) {
        this.showFollow = showFollow;
    }

    /**
     * Reflects the last setUsersAndTotal call, or 0 after a plain setUsers.
     */
    public int getTotal() {
        return this.total;
    }

    public UserBean getUser(int position) {
        return this.users.get(position);
    }

    public void addUsers(List<UserBean> users) {
        if (users != null) {
            this.users.addAll(users);
        }
        loadMissingStats();
    }

    /**
     * Item ids are user ids, so the same user keeps the same id wherever it sits in the list.
     */
    public long getItemId(int pos) {
        return this.users.get(pos).getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns an XViewHolder.
        bindViewHolder((XViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        return newViewHolder(viewGroup, position);
    }
}
