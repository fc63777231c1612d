/*
 * Shows user search results with avatar, name, a relation line and a follow button, and lets the
 * viewer follow or unfollow from a row. setUsers and setUsersAndPage replace the list while
 * addUsers and addUsersAndPage append to it, each passing only the given users to
 * loadMissingStats, which fetches stats absent from UserManager's cache and refreshes on success.
 * bindViewHolder picks what each row shows from the cached stat and the signed-in user, and a tap
 * runs followUser and then trackFollowClick. page, keyword and source are caller-held state.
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
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class UserAddAdapter extends ViewHolderAdapter {
    /**
     * Only one value exists; trackFollowClick logs one event name per source.
     */
    public static enum UserAddSource {Search};

    private String keyword;
    private Long targetId;
    /**
     * Paging cursor held for the caller: reset to 0 by setUsers, then set by setUsersAndPage or
     * addUsersAndPage and read back with getPage.
     */
    private int page;
    List<UserBean> users = new ArrayList<UserBean>();
    UserAddSource source;

    static class XViewHolder extends ViewHolder {
        LazyLoadingImageView avatarView = (LazyLoadingImageView) findViewById(R.id.avatar);
        TextView nameView = (TextView) findViewById(R.id.userName);
        TextView descView = (TextView) findViewById(R.id.desc);
        View followButton = findViewById(R.id.followButton);
        ImageView identifierView = (ImageView) findViewById(R.id.userIdentifier);

        public XViewHolder(ViewGroup p, int resId) {
            super(p, resId);
        }
    }

    // Toggles the follow state of the given user
    private void followUser(final UserStatBean stat) {
        // With no cached stat there is nothing to toggle, so the tap does nothing.
        if (stat == null) return;

        final Context context = App.currentApp().getApplicationContext();
        // The direction comes from the stat captured when the row was bound: a followed user gets
        // a cancel request, anyone else a follow request. Success posts a refresh so rows are
        // rebuilt from whatever stat the cache then holds; failure shows a network error and
        // leaves the row as it is.
        if (UserStatBean.isFollowed(stat)) {
            UserManager.getInstance().requestCancelFollow(context, stat, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean resp) {
                    if (ResponseBean.isSuccess(resp)) {
                        MainThreadUtil.post(new Runnable() {
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    } else ViewUtil.showNetworkError(context, resp);
                }
            });
        } else {
            UserManager.getInstance().requestFollowUser(context, stat, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean resp) {
                    if (ResponseBean.isSuccess(resp)) {
                        MainThreadUtil.post(new Runnable() {
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    } else ViewUtil.showNetworkError(context, resp);
                }
            });
        }
    }

    /**
     * Checks only the users passed in, not the whole list, so an appended page does not re-query
     * earlier rows; null or empty input sends nothing, and all missing ids go in one request.
     */
    private void loadMissingStats(List<UserBean> users) {
        if (users != null && users.size() > 0) {
            List<Long> missingUsers = new ArrayList<Long>();
            for (UserBean u : users) {
                if (UserManager.getInstance().getCachedUserState(u.getId()) == null) {
                    missingUsers.add(u.getId());
                }
            }
            if (missingUsers.size() > 0) {
                UserManager.getInstance().queryUserStates(App.currentApp().getApplicationContext(), missingUsers, new ActionTask.ResultCallback<UserStatsResponseBean>() {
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
    }

    @Override
    public int getCount() {
        return this.users.size();
    }

    public XViewHolder newViewHolder(ViewGroup p, int itemViewType) {
        XViewHolder vh = new XViewHolder(p, R.layout.user_add_item);
        return vh;
    }

    /**
     * Runs after followUser on every tap, even when followUser returned early; a null source logs
     * nothing.
     */
    private void trackFollowClick() {
        if (source != null)
            switch (source) {
                case Search:
                    EventLogger.logEvent("click_user_search_item_follow");
                    break;
            }
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    public void bindViewHolder(XViewHolder holder, int position) {
        final UserBean u = users.get(position);
        final UserStatBean stat = UserManager.getInstance().getCachedUserState(u.getId());

        holder.avatarView.setImageId(u.getAvatar(), "small2");
        holder.nameView.setText(u.getUsername());
        ViewUtil.updateUserIdentifier(holder.identifierView, u);
        ViewUtil.updateUserNameTextViewColor(holder.nameView, stat,  0xFF3A3C4B);
        // Branch order matters: no stat hides both views; the viewer's own row hides both even
        // with a stat; a followed user shows only the relation text, using the mutual-follow label
        // when relation is 3; anyone else gets the follow button, plus the follows-you text when
        // relation is 2.
        if (stat == null) {
            holder.descView.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.GONE);
        } else if (ContextManager.getInstance().getCurrentUser().getId() ==  u.getId()) {
            holder.followButton.setVisibility(View.GONE);
            holder.descView.setVisibility(View.GONE);
        } else if (UserStatBean.isFollowed(stat)) {
            holder.followButton.setVisibility(View.GONE);
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(stat.getRelation() == 3? "你们互相关注" : "已关注");
        } else {
            if (stat.getRelation() == 2) {
                holder.followButton.setVisibility(View.VISIBLE);
                holder.descView.setText("Ta关注了你");
                holder.descView.setVisibility(View.VISIBLE);
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
                holder.descView.setVisibility(View.GONE);
            }
        }

        // Set on every bind because holders are reused, so each tap acts on this row's stat as it
        // was at bind time.
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followUser(stat);
                trackFollowClick();
            }
        });
    }

    public void setSource(UserAddSource source) {
        this.source = source;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Page resets to 0 here, so setUsersAndPage has to assign its page after calling this, as it
     * does.
     */
    public void setUsers(List<UserBean> users) {
        this.users.clear();
        if (users != null) {
            this.users.addAll(users);
        }
        this.page = 0;
        loadMissingStats(users);
    }

    /**
     * Replaces the list and then sets page; reversing the two steps would lose the page to
     * setUsers' reset.
     */
    public void setUsersAndPage(List<UserBean> users, int page) {
        setUsers(users);
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public UserBean getUser(int position) {
        return this.users.get(position);
    }

    public void addUsers(List<UserBean> users) {
        if (users != null) {
            this.users.addAll(users);
        }
        loadMissingStats(users);
    }

    /**
     * addUsers does not touch page, so the value set first is the one kept.
     */
    public void addUsersAndPage (List<UserBean> users, int page) {
        this.page = page;
        addUsers(users);
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it alter the rows without a
     * stat fetch or a refresh.
     */
    public List<UserBean> getUsers() {
        return users;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((XViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The int argument is the view type; newViewHolder ignores it, so every row uses
        // user_add_item.
        return newViewHolder(viewGroup, position);
    }
}
