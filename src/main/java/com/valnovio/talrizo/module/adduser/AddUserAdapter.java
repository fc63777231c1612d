/*
 * Shows a RecyclerView list of people to follow or invite. It mixes entries that have a user id
 * with entries that don't. Adding or replacing items checks UserManager's caches, and any missing
 * profiles or follow states are fetched in one batch per kind, after which the whole list is
 * redrawn on the main thread. Each bind reads the caches again, so rows fill in once those fetches
 * succeed. Rows without an id offer an invite routed to InviteListener, rows with an id toggle
 * following through UserManager, and both log analytics events tagged by the InviteSource given to
 * setFrom.
 */
package com.valnovio.talrizo.module.adduser;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.addressbook.AddressBookManager;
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

public class AddUserAdapter extends ItemAdapter<AddUserAdapter.UserViewHolder> {
    public interface InviteListener {
        public void onInviteClicked(UserItem item);
    }
    public enum InviteSource {
        Contact, Sina
    }

    /**
     * Source used only to pick the analytics event name; while it is null both log methods log
     * nothing.
     */
    InviteSource from;


    /**
     * Field initializers run after the super constructor returns, so the inflated layout already
     * exists when these findViewById calls resolve the row's views.
     */
    static class UserViewHolder extends BaseViewHolder {
        LazyLoadingImageView avatarImage = (LazyLoadingImageView) findViewById(R.id.avatar);
        TextView userNameText = (TextView) findViewById(R.id.userName);
        TextView descText = (TextView) findViewById(R.id.desc);
        TextView contactsNameText = (TextView) findViewById(R.id.contacts_name);
        TextView followButton = (TextView) findViewById(R.id.followButton);
        ImageView userIdentifierView = (ImageView) findViewById(R.id.userIdentifier);

        public UserViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }

    /**
     * A null userId marks an entry that is skipped by the cache lookups and bound with the invite
     * button; name and avatar are fallbacks used when no cached profile exists.
     */
    public static class UserItem {
        Long userId;
        String name;
        String avatar;

        public UserItem(String name, String avatar, Long userId) {
            this.name = name;
            this.avatar = avatar;
            this.userId = userId;
        }

        public Long getUserId() {
            return userId;
        }
    }
    /**
     * addAll copies the caller's element references into this list, so later changes to the
     * caller's list itself don't change the rows.
     */
    List<UserItem> items = new ArrayList<UserItem>();
    InviteListener inviteListener;

    /**
     * Sorts ids into two independent misses, so at most two batch requests are sent; e.g. ids
     * 1,2,3 with only 2 in the user cache and nothing in the state cache give queryUserIds [1,3]
     * and queryStateIds [1,2,3]. Duplicate ids are not removed, and a null or empty list sends
     * nothing.
     */
    private void checkUserAndState(List<? extends UserItem> us) {
        if (us != null && us.size()>0) {
            List<Long> queryUserIds = new ArrayList<>();
            List<Long> queryStateIds = new ArrayList<>();
            for(final UserItem item : us) {
                if(item.userId==null) continue;
                UserBean ub = UserManager.getInstance().getCachedUser(item.userId);
                if (ub == null) {
                    queryUserIds.add(item.userId);
                }
                UserStatBean us1 = UserManager.getInstance().getCachedUserState(item.userId);
                if (us1 == null) {
                    queryStateIds.add(item.userId);
                }
            }
            if (queryUserIds.size() > 0) {
                UserManager.getInstance().queryUsers(AppManager.getInstance().getAppContext(), queryUserIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UsersResponseBean u) {
                        // A failed response leaves the rows as they are, and nothing retries. On
                        // success the whole list is redrawn because there is no map from ids back
                        // to positions.
                        if (ResponseBean.isSuccess(u)) {
                            // The result callback is not assumed to run on the main thread, and
                            // RecyclerView adapters must be notified there, so the refresh is
                            // posted.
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
            if (queryStateIds.size() > 0) {
                UserManager.getInstance().queryUserStates(AppManager.getInstance().getAppContext(), queryStateIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean u) {
                        if (ResponseBean.isSuccess(u)) {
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
     * Appends and checks only the new batch. Neither this method nor setUserItems notifies the
     * adapter itself, so new rows appear only after a fetch succeeds or the caller notifies.
     */
    public void addUserItems(List<? extends UserItem> us) {
        if (us != null) {
            items.addAll(us);
        }
        checkUserAndState(us);
    }

    @Override
    public int getRowCount() {
        return items.size();
    }

    public void setFrom(InviteSource s) {
        this.from = s;
    }

    public void setUserInviteListener(InviteListener l) {
        this.inviteListener = l;
    }

    /**
     * Replaces all rows, then checks the caches for the new list.
     */
    public void setUserItems(List<? extends UserItem> us) {
        items.clear();
        if (us != null) {
            items.addAll(us);
        }
        checkUserAndState(us);
    }

    @Override
    public UserItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        final UserItem item = getItem(position);

        // Cache reads happen on every bind, which is what lets a later notifyDataSetChanged show
        // data that has just been fetched.
        UserBean ub = item.userId != null ? UserManager.getInstance().getCachedUser(item.userId) : null;
        final UserStatBean us = item.userId != null ? UserManager.getInstance().getCachedUserState(item.userId) : null;

        // The cached profile's avatar takes precedence over the one the item was built with.
        holder.avatarImage.setImageId(ub!=null ? ub.getAvatar() : item.avatar, "small2");
        com.valnovio.talrizo.util.ViewUtil.updateUserIdentifier(holder.userIdentifierView, ub);

        // Holders are recycled, so the contact line is hidden first and shown again only when a
        // contact name is found below.
        holder.contactsNameText.setVisibility(View.GONE);
        // Entries with no id can't be followed, so the button becomes an enabled invite button.
        if (item.userId == null) {
            holder.userNameText.setText(item.name);
            holder.followButton.setEnabled(true);
            holder.followButton.setText("邀请");
            holder.followButton.setVisibility(View.VISIBLE);
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (inviteListener != null) {
                        inviteListener.onInviteClicked(item);
                    }

                    //log
                    logInviteEvent();
                }
            });
            holder.descText.setVisibility(View.GONE);

        } else {
            String contactName = null;
            if (item.userId != null) {
                contactName = AddressBookManager.getInstance().getContactName(item.userId);
            } else if (ub!=null && !ub.getUsername().equals(item.name)) {
                contactName = item.name;
            }
            // The name stays empty until the profile is cached, and isV requires a non-empty name
            // so the colour span is never set on empty text.
            String userName = ub!=null ? ub.getUsername() : "";

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(userName);
            boolean isV = userName!=null && userName.length()>0 && UserStatBean.isV(us);
            if ( isV) {
                // Colours the whole name with an opaque ARGB colour.
                ssb.setSpan(new ForegroundColorSpan(0xFFFF5566), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (contactName!=null && contactName.trim().length()>0) {
                holder.contactsNameText.setVisibility(View.VISIBLE);
                holder.contactsNameText.setText("通讯录好友："+contactName);
            }
            holder.userNameText.setText(ssb);
            holder.followButton.setText("+关注");
            // Without a cached state there is nothing to toggle, so the follow button is hidden
            // until the state query succeeds.
            if (us==null) {
                holder.descText.setVisibility(View.GONE);
                holder.followButton.setVisibility(View.GONE);
            } else {
                holder.followButton.setVisibility(View.VISIBLE);
                holder.descText.setVisibility(View.GONE);
                // An already-followed user gets a disabled button whose label depends on the
                // relation: 3 gives the mutual label, anything else the plain followed label.
                if (UserStatBean.isFollowed(us)) {
                    holder.followButton.setEnabled(false);
                    holder.followButton.setText(us.getRelation()==3 ? "互相关注" : "已关注");
                    holder.descText.setText(us.getRelation()==3 ? "你们互相关注" : "已关注");
                } else {
                    holder.followButton.setEnabled(true);
                    holder.followButton.setText("+关注");
                    // Relation 2 on a user not yet followed reveals the description line;
                    // otherwise it stays hidden from the reset above.
                    if (us.getRelation()==2) {
                        holder.descText.setVisibility(View.VISIBLE);
                        holder.descText.setText("Ta关注了你");
                    }
                }
            }

            // The listener captures the state read in this bind; the next bind after a refresh
            // installs a new listener with the updated state.
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followUser(v.getContext(), us);
                }
            });
        }
    }

    /**
     * The login check comes first, so a logged-out user is sent to login even when the state is
     * null. A followed state sends a cancel and any other state sends a follow. The event is
     * logged as soon as either request is sent, whatever its outcome, and is skipped on the two
     * early returns.
     */
    private void followUser(final Context context, UserStatBean u) {
        if (!ContextManager.getInstance().isLoggedIn()) {
            FlowUtil.startLogin(AppUtil.getIContext(context), null);
            return;
        }
        if (u==null) return;
        if (UserStatBean.isFollowed(u)) {
            UserManager.getInstance().requestCancelFollow(context, u, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean r) {
                    if (ResponseBean.isSuccess(r)) {
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        // Failures only show an error and leave the row as bound.
                        ViewUtil.showNetworkError(context, r);
                    }
                }
            });
        } else {
            UserManager.getInstance().requestFollowUser(context, u, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean r) {
                    if (ResponseBean.isSuccess(r)) {
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        ViewUtil.showNetworkError(context, r);
                    }
                }
            });
        }

        //log
        logFollowEvent();
    }


    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(parent, R.layout.user_add_item);
    }


    /**
     * Logs one event per source for follow clicks; from must be set beforehand or nothing is
     * logged.
     */
    private void logFollowEvent() {
        if (from != null)
            switch (from) {
                case Contact:
                    EventLogger.logEvent("click_add_friend_contact_follow");
                    break;
                case Sina:
                    EventLogger.logEvent("click_add_friend_wb_follow");
                    break;
            }
    }

    private void logInviteEvent() {
        if (from != null)
            switch (from) {
                case Contact:
                    EventLogger.logEvent("click_add_friend_contact_invite");
                    break;
                case Sina:
                    EventLogger.logEvent("click_add_friend_wb_invite");
                    break;
            }
    }
}
