/*
 * Adapter for a paged list of users, each row showing an avatar, an identifier icon, a coloured
 * name and an optional follow button. Follow state is read from UserManager's cache at bind time.
 * Whenever the list is set or extended, refreshUserStates queries the uncached ids and triggers a
 * redraw once they arrive. Follow taps pass a login check and a set of in-flight ids, so repeated
 * taps on one user send a single request until it completes. The page number is stored for callers
 * that load more pages.
 */
package com.valnovio.talrizo.module.adduser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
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

public class UserAdapter extends ItemAdapter<UserAdapter.UserViewHolder> {

    static class UserViewHolder extends BaseViewHolder {
        LazyLoadingImageView avatar = (LazyLoadingImageView)findViewById(R.id.avatar);
        ImageView userIdentifier = (ImageView)findViewById(R.id.userIdentifier);
        TextView title = (TextView)findViewById(R.id.title);
        TextView followButton = (TextView)findViewById(R.id.followButton);

        public UserViewHolder(final ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }

    /**
     * Ids with a follow request outstanding: added before the request is sent and removed in its
     * callback whether it succeeded or not.
     */
    Set<Long> pendingFollowIds = new HashSet<Long>();

    /**
     * Defaults to false, so follow buttons stay hidden until setShowFollowButton(true) is called.
     */
    private boolean showFollowButton;

    private int page;
    private List<UserBean> users = new ArrayList<UserBean>();

    /**
     * Scans the whole list and queries only ids with no cached state; for example, 5 users with 3
     * cached produce one query for 2 ids, and none cached-missing sends nothing. On success the
     * redraw is deferred through MainThreadUtil, and bind then reads the newly cached states.
     */
    private void refreshUserStates(){
        List<Long> userIds = new ArrayList<Long>();
        for (UserBean userBean : this.users) {
            UserStatBean ub = UserManager.getInstance().getCachedUserState(userBean.getId());
            if (ub == null) userIds.add(userBean.getId());
        }
        if (userIds.size() > 0) {
            UserManager.getInstance().queryUserStates(App.getInstance().getAppContext(), userIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean)) {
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
     * A logged-out user is sent to the login flow and no request is made. The stat passed in comes
     * from a bind in which the button was visible, which requires a non-null stat.
     */
    private void follow(final Context context, final UserStatBean stat){
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(AppUtil.getIContext(context), null);
            return;
        }
        if(pendingFollowIds.contains(stat.getUserId())) return;
        pendingFollowIds.add(stat.getUserId());

        UserManager.getInstance().requestFollowUser(App.getInstance().getAppContext(),  stat, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                pendingFollowIds.remove(stat.getUserId());
                // The redraw runs on success and on failure alike; each row re-reads the cached
                // state, so the button reflects whatever the cache now holds.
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
    public int getRowCount() {
        return users.size();
    }
    public int getPage(){return this.page;}

    @Override
    public long getItemId(int position) {
        UserBean u = getItem(position);
        // Row ids are user ids rather than positions.
        return u.getId();
    }

    public void setShowFollowButton(boolean b){
        this.showFollowButton=b;
    }

    public void addUsers(List<UserBean> users, int page){
        addUsers(users);
        this.page = page;
    }

    /**
     * setUsers(list) resets page to 0, so page must be assigned after the call for the given value
     * to stick.
     */
    public void setUsers(List<UserBean> users, int page){
        setUsers(users);
        this.page = page;
    }

    public void addUsers(List<UserBean> songList){
        if(songList != null) this.users.addAll(songList);
        refreshUserStates();
    }

    public void setUsers(List<UserBean> songList){
        users.clear();
        page=0;
        if(songList != null) this.users.addAll(songList);
        refreshUserStates();
    }

    @Override
    public UserBean getItem(int position){
        return users.get(position);
    }

    @Override
    public void onBindViewHolder(final UserAdapter.UserViewHolder holder, final int position) {
        final UserBean user = getItem(position);
        // Null until refreshUserStates has fetched this user's state; the name colour and button
        // visibility then fall back to their null handling.
        final UserStatBean stat = UserManager.getInstance().getCachedUserState(user.getId());

        holder.avatar.setImageId(user.getAvatar(), "small2");
        ViewUtil.updateUserIdentifier(holder.userIdentifier, user);

        holder.title.setText(user.getUsername());
        com.talrizo.core.util.ViewUtil.updateUserNameTextViewColor(holder.title, stat, 0xff3a3c4b);

        // The button shows only when enabled for this adapter, the state is known, and the user is
        // not yet followed.
        holder.followButton.setVisibility(showFollowButton && stat!=null && !UserStatBean.isFollowed(stat)?View.VISIBLE: View.GONE);
        // A fresh listener is set on each bind so a recycled row acts on the stat captured for its
        // current user.
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                follow(v.getContext(), stat);
            }
        });
    }

    @Override
    public UserAdapter.UserViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new UserAdapter.UserViewHolder(parent, R.layout.user_item);
    }
}
