/*
 * Shows a list of follow records as rows with the other user's avatar, identifier and name, and an
 * optional follow button. setUsers or addUsers stores the records and then calls loadMissingData,
 * which requests any profiles and follow states that UserManager has not cached yet. When a
 * request succeeds, the whole list is redrawn on the main thread. onBindViewHolder reads only from
 * the UserManager cache, so a row stays blank until its data arrives. Call setShowFollowButton
 * before loading users, because the state request is made only while the flag is already true.
 */
package com.valnovio.talrizo.module.user.at;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.FollowBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.BaseViewHolder;
import com.talrizo.core.ui.recyclerview.ItemAdapter;
import com.talrizo.core.util.AppUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FollowListAdapter extends ItemAdapter<FollowListAdapter.FollowViewHolder> {

    /**
     * Ids of users with a follow request in flight. An id is added just before the request and
     * removed in its callback, so repeated taps send only one request.
     */
    Set<Long> pendingFollows = new HashSet<>();

    /**
     * Rows in display order. The caller's list is copied in, never kept by reference.
     */
    private List<FollowBean> users = new ArrayList<>();

    // 是否显示关注按钮
    private boolean showFollowButton;

    /**
     * Appends the records, then rescans every stored row, not just the new ones. A null list
     * appends nothing but still rescans.
     */
    public void addUsers(List<FollowBean> users) {
        if (users!=null) this.users.addAll(users);
        loadMissingData();
    }

    @Override
    public int getRowCount() {
        return users.size();
    }

    /**
     * Id of the last row, or 0 when the list is empty.
     */
    public long getLastItemId() {
        return users.size() > 0 ? users.get(users.size() - 1).getId() : 0;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    /**
     * Only stores the flag. Rows that are already loaded get no state request until setUsers or
     * addUsers runs again.
     */
    public void setShowFollowButton(boolean showFollowButton) {
        this.showFollowButton = showFollowButton;
    }

    /**
     * Replaces all rows. A null list leaves the adapter empty.
     */
    public void setUsers(List<FollowBean> users) {
        this.users.clear();
        if (users!=null) this.users.addAll(users);
        loadMissingData();
    }

    @Override
    public FollowBean getItem(int position) {
        return users.get(position);
    }

    /**
     * Gathers the ids on both ends of each record, skipping the current user and any id already
     * cached. Profiles and states are collected separately, and each list becomes one batch
     * request. A failed request changes nothing, so those rows keep showing null data.
     */
    private void loadMissingData() {
        List<Long> uids = new ArrayList<>();
        List<Long> statUids = new ArrayList<>();
        for (FollowBean user:users) {
            // An id that appears in several rows is added once per occurrence. No deduplication is
            // done here.
            if (user.getFromUserId()!=ContextManager.getInstance().getCurrentUser().getId() && UserManager.getInstance().getCachedUser(user.getFromUserId())==null) uids.add(user.getFromUserId());
            if (user.getToUserId()!=ContextManager.getInstance().getCurrentUser().getId() && UserManager.getInstance().getCachedUser(user.getToUserId())==null) uids.add(user.getToUserId());
            if (user.getFromUserId()!=ContextManager.getInstance().getCurrentUser().getId() && UserManager.getInstance().getCachedUserState(user.getFromUserId())==null) statUids.add(user.getFromUserId());
            if (user.getToUserId()!=ContextManager.getInstance().getCurrentUser().getId() && UserManager.getInstance().getCachedUserState(user.getToUserId())==null) statUids.add(user.getToUserId());
        }
        // States are only used by the follow button, so they are requested only while it is shown.
        if (showFollowButton && statUids.size()>0) {
            UserManager.getInstance().queryUserStates(AppManager.getInstance().getAppContext(), statUids, new ActionTask.ResultCallback<UserStatsResponseBean>(){

                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {
                        // notifyDataSetChanged must run on the UI thread. Posting makes it
                        // independent of the thread the callback arrives on.
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
        if (uids.size()>0) {
            UserManager.getInstance().queryUsers(AppManager.getInstance().getAppContext(), uids, new ActionTask.ResultCallback<UsersResponseBean>(){

                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Sends a login prompt instead when no one is signed in. Otherwise it sends at most one
     * request per user id at a time.
     */
    private void follow(Context context, final UserStatBean userState) {
        if(!ContextManager.getInstance().isLoggedIn()){
            FlowUtil.startLogin(AppUtil.getIContext(context), null);
            return;
        }

        if(pendingFollows.contains(userState.getUserId())) return;
        pendingFollows.add(userState.getUserId());
        UserManager.getInstance().requestFollowUser(AppManager.getInstance().getAppContext(), userState, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                // The id is cleared whatever the result, so a failed follow can be tapped again.
                // The redraw then re-reads the cached state.
                pendingFollows.remove(userState.getUserId());
                MainThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void onBindViewHolder(FollowViewHolder holder, int position) {
        final FollowBean item = getItem(position);

        // The row's avatar and name come from toUserId. Before its profile is cached, null is
        // passed, which gives an empty title.
        UserBean user = UserManager.getInstance().getCachedUser(item.getToUserId());

        holder.avatarView.setImageId(user!=null ? user.getAvatar() : null, "small2");
        ViewUtil.updateUserIdentifier(holder.identifierView, user);
        holder.titleView.setText(user!=null ? user.getUsername() : null);
        // The button's state comes from fromUserId, not from the user whose name is shown.
        final UserStatBean userState = UserManager.getInstance().getCachedUserState(item.getFromUserId());
        // Visible only when the flag is on, the state is cached, and UserStatBean.isFollowed
        // returns true for it.
        holder.followButton.setVisibility(showFollowButton && userState!=null && UserStatBean.isFollowed(userState) ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind, replacing the one from the row this holder showed
        // before. It captures this row's state.
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow(v.getContext(), userState);
            }
        });
    }

    @Override
    public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FollowViewHolder(parent, R.layout.user_item);
    }

    /**
     * Field initializers run after the super constructor has inflated the layout, which is why
     * findViewById can be called in them.
     */
    static class FollowViewHolder extends BaseViewHolder{

        LazyLoadingImageView avatarView = (LazyLoadingImageView) findViewById(R.id.avatar);
        ImageView identifierView = (ImageView)findViewById(R.id.userIdentifier);
        TextView titleView = (TextView) findViewById(R.id.title);
        TextView followButton = (TextView) findViewById(R.id.followButton);


        public FollowViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }
}
