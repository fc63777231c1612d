/*
 * Adapter for user search and add results, showing for each user an avatar, name, identifier icon,
 * a relation label and a follow button. Like the plain user list, each new batch triggers a query
 * for users whose follow state is not cached, followed by a redraw. Here the button toggles: a
 * followed user is unfollowed, otherwise followed, with a redraw on success and a network error
 * message on failure. An optional source value makes follow clicks log an analytics event for
 * search. Keyword, page and a last id are kept for the caller's paging.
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
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.FlowUtil;

import java.util.ArrayList;
import java.util.List;

public class UserAddAdapter extends ItemAdapter<UserAddAdapter.UserAddViewHolder> {

    static class UserAddViewHolder extends BaseViewHolder {
        LazyLoadingImageView avatar = (LazyLoadingImageView)findViewById(R.id.avatar);
        TextView userName = (TextView)findViewById(R.id.userName);
        TextView desc = (TextView)findViewById(R.id.desc);
        View followButton = findViewById(R.id.followButton);
        ImageView userIdentifier = (ImageView)findViewById(R.id.userIdentifier);

        public UserAddViewHolder(final ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }

    /**
     * Source of the list; the only value, Search, enables the follow-click event.
     */
    public enum UserAddSource {
        Search,
    }
    /**
     * Left null unless setFrom is called, in which case no event is logged.
     */
    UserAddSource from;

    List<UserBean> users = new ArrayList<UserBean>();
    private Long lastIdFixed;
    private String keyword;
    private int page;

    /**
     * Checks only the batch passed in, not the whole list; null or empty input sends nothing.
     * Users whose state is already cached are skipped.
     */
    private void checkUserState(List<UserBean> userBeans) {
        if (userBeans != null && userBeans.size() > 0) {
            List<Long> userIds = new ArrayList<Long>();

            for (UserBean userBean : userBeans) {
                UserStatBean ub = UserManager.getInstance().getCachedUserState(userBean.getId());
                if(ub == null) userIds.add(userBean.getId());
            }

            if(userIds.size()>0) {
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
    }

    /**
     * Login is checked before the null stat, so a logged-out tap always opens login. With a null
     * stat nothing happens.
     */
    private void followUser(final Context context, final UserStatBean stat) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(AppUtil.getIContext(context), null);
            return;
        }

        if (stat == null) return;

        // The cached follow flag picks the action: cancel when followed, follow otherwise. Failure
        // shows the error through ViewUtil and leaves the rows as they were.
        if (UserStatBean.isFollowed(stat)) {
            UserManager.getInstance().requestCancelFollow(context,  stat, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        ViewUtil.showNetworkError(context, bean);
                    }
                }
            });
        } else {
            UserManager.getInstance().requestFollowUser(context,  stat, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean bean) {
                    if (ResponseBean.isSuccess(bean)) {
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        ViewUtil.showNetworkError(context, bean);
                    }

                }
            });
        }

    }

    /**
     * Logs only for Search; a null source or any other value logs nothing.
     */
    private void trackSearchFollowClick() {
        if (this.from != null) {
            switch(this.from) {
                case Search:
                    EventLogger.logEvent("click_user_search_item_follow");
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Only the new batch is checked, so states already requested for earlier rows are not queried
     * again.
     */
    public void addUsers(List<UserBean> songList){
        if(songList != null) this.users.addAll(songList);
        checkUserState(songList);
    }

    @Override
    public int getRowCount() {
        return users.size();
    }
    public String getKeyword(){
        return this.keyword;
    }
    public List<UserBean> getUsers(){
        return this.users;
    }
    public int getPage(){return this.page;}

    public void setFrom(UserAddSource from) {
        this.from = from;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    public void setLastIdFixed(Long lastId) {
        this.lastIdFixed = lastId;
    }
    /**
     * Clears before copying, so a null list leaves the adapter empty. Page is reset to 0.
     */
    public void setUsers(List<UserBean> songList){
        this.users.clear();
        if(songList != null) this.users.addAll(songList);
        this.page=0;
        checkUserState(songList);
    }

    @Override
    public UserBean getItem(int position){
        return users.get(position);
    }

    @Override
    public void onBindViewHolder(final UserAddAdapter.UserAddViewHolder holder, final int position) {
        final UserBean user = this.users.get(position);
        final UserStatBean stat =  UserManager.getInstance().getCachedUserState(user.getId());

        holder.avatar.setImageId(user.getAvatar(), "small2");
        holder.userName.setText(user.getUsername());
        com.valnovio.talrizo.util.ViewUtil.updateUserIdentifier(holder.userIdentifier, user);
        ViewUtil.updateUserNameTextViewColor(holder.userName, stat, 0xff3a3c4b);

        // Four cases: unknown state hides both label and button; the current user's own row hides
        // both; a followed user gets a label chosen by whether relation is 3, with no button;
        // anyone else gets the button, plus a label when relation is 2.
        if (stat == null) {
            holder.desc.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.GONE);
        }
        else if (ContextManager.getInstance().getCurrentUser().getId() == user.getId() ) {
            holder.followButton.setVisibility(View.GONE);
            holder.desc.setVisibility(View.GONE);
        }
        else if (UserStatBean.isFollowed(stat)) {
            holder.followButton.setVisibility(View.GONE);
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(stat.getRelation() == 3 ? "你们互相关注": "已关注");
        } else {
            if (stat.getRelation() == 2) {
                holder.followButton.setVisibility(View.VISIBLE);
                holder.desc.setText("Ta关注了你");
                holder.desc.setVisibility(View.VISIBLE);
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
                holder.desc.setVisibility(View.GONE);
            }
        }

        // The event is logged after followUser returns, so it is recorded even when the tap only
        // opened login or did nothing.
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                followUser(v.getContext(), stat);
                trackSearchFollowClick();
            }
        });

    }

    @Override
    public UserAddAdapter.UserAddViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new UserAddAdapter.UserAddViewHolder(parent, R.layout.user_add_item);
    }

    /**
     * Page can be set before appending because addUsers(list) does not touch it.
     */
    public void addUsers(List<UserBean> songList, int page){
        this.page = page;
        addUsers(songList);
    }
    /**
     * The order matters here: setUsers(list) resets page to 0, so assigning page first would be
     * overwritten.
     */
    public void setUsers(List<UserBean> songList, int page){
        setUsers(songList);
        this.page = page;
    }
}
