/*
 * Backs a RecyclerView of people rows, where each row either invites someone with no user id or
 * follows and unfollows a registered user. setItems or appendItems store rows and call
 * prefetchUsers, which requests the users and follow stats missing from the UserManager caches.
 * Each successful response redraws the whole list on the main thread. bindViewHolder reads only
 * those caches, so a row shows partial data until its fetch lands. The Source value only selects
 * which analytics event a click logs, and the Listener receives invite clicks.
 */
package com.valnovio.talrizo.module.user;

import android.content.Context;
import com.talrizo.core.network.action.ActionTask;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.App;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.business.addressbook.AddressBookManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.ui.recyclerview.ViewHolder;
import com.talrizo.core.ui.recyclerview.ViewHolderAdapter;
import com.talrizo.core.util.EventLogger;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class UserAddAndInviteAdapter extends ViewHolderAdapter {

    /**
     * Selects which pair of analytics keys trackFollowClick and trackInviteClick log; a null
     * source logs nothing.
     */
    public enum Source {
        Contact, Sina
    }

    /**
     * Set through setItemClickListener and read only by the two track methods.
     */
    Source source;

    /**
     * Holds the row's views, looked up once per inflation of user_add_item, so binding a recycled
     * holder does no lookups.
     */
    static class XViewHolder extends ViewHolder {
        LazyLoadingImageView avatarView;
        TextView nameText;
        TextView descText;
        TextView contactsText;
        TextView followButton;
        ImageView identifierView;

        public XViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);

            avatarView = (LazyLoadingImageView) findViewById(R.id.avatar);
            nameText = (TextView) findViewById(R.id.userName);
            descText = (TextView) findViewById(R.id.desc);
            contactsText = (TextView) findViewById(R.id.contacts_name);
            followButton = (TextView) findViewById(R.id.followButton);
            identifierView = (ImageView) findViewById(R.id.userIdentifier);
        }
    }

    /**
     * One row. A null userId marks an invite row that shows name; with a userId the row shows
     * cached user data, and desc serves as the avatar image id until that user is cached.
     */
    public static class Item {
        Long userId;
        String name;
        String desc;

        public Item(String name, String desc, Long userId) {
            this.name = name;
            this.desc = desc;
            this.userId = userId;
        }

        public Long getUserId() {
            return userId;
        }
    }

    /**
     * Receives clicks on invite rows only; follow rows go through toggleFollow instead.
     */
    public interface Listener {
        void onItemAction(Item item);
    }

    /**
     * Set through setItemLongClickListener; while null, invite clicks only log the analytics
     * event.
     */
    Listener listener;

    /**
     * Rows in display order; getCount and every position index straight into it.
     */
    List<Item> items = new ArrayList<>();

    /**
     * Unfollows when the cached stat says followed, otherwise follows. On success every row is
     * redrawn; on failure a network error is shown. A null stat returns at once and logs no event.
     */
    private void toggleFollow(UserStatBean followStat) {
        if (followStat == null) {
            return;
        }

        // Held as final so both callbacks can pass it to showNetworkError.
        final Context context = App.currentApp().getApplicationContext();
        if (UserStatBean.isFollowed(followStat)) {
            UserManager.getInstance().requestCancelFollow(context, followStat, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request,
                        ActionResponse response,
                        ResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {
                        // Posted because adapter notifications must run on the main thread, and
                        // the callback gives no guarantee of running there.
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                UserAddAndInviteAdapter.this.notifyDataSetChanged();
                            }
                        });
                    } else {
                        com.talrizo.core.util.ViewUtil.showNetworkError(context, result);
                    }
                }
            });
        } else {
            UserManager.getInstance().requestFollowUser(context, followStat, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request,
                        ActionResponse response,
                        ResponseBean result) {
                    if (ResponseBean.isSuccess(result)) {
                        MainThreadUtil.post(new Runnable() {
                            @Override
                            public void run() {
                                UserAddAndInviteAdapter.this.notifyDataSetChanged();
                            }
                        });
                    } else {
                        com.talrizo.core.util.ViewUtil.showNetworkError(context, result);
                    }
                }
            });
        }
        // Logged as soon as the request is sent, before its result, so failed attempts are counted
        // too.
        trackFollowClick();
    }

    /**
     * Maps source to a follow event key, for example Contact logs click_add_friend_contact_follow.
     */
    private void trackFollowClick() {
        if (source != null) {
            String key;
            switch (source) {
                case Contact:
                    key = "click_add_friend_contact_follow";
                    break;
                case Sina:
                    key = "click_add_friend_wb_follow";
                    break;
                default:
                    return;
            }
            EventLogger.logEvent(key);
        }
    }

    /**
     * Same mapping as trackFollowClick, but with the invite event keys.
     */
    private void trackInviteClick() {
        if (source != null) {
            String key;
            switch (source) {
                case Contact:
                    key = "click_add_friend_contact_invite";
                    break;
                case Sina:
                    key = "click_add_friend_wb_invite";
                    break;
                default:
                    return;
            }
            EventLogger.logEvent(key);
        }
    }

    // Loads users and stats that are not cached yet, then refreshes the list.
    private void prefetchUsers(List<? extends Item> items) {
        // Null or empty input returns without sending any request.
        if (items != null && items.size() > 0) {
            List<Long> userIds = new ArrayList<Long>();
            List<Long> statIds = new ArrayList<Long>();
            for (UserAddAndInviteAdapter.Item item : items) {
                // Invite rows have no account, so they are skipped.
                if (item.userId != null) {
                    UserBean userBean = UserManager.getInstance().getCachedUser(item.userId);
                    if (userBean == null) {
                        userIds.add(item.userId);
                    }
                    UserStatBean statBean = UserManager.getInstance().getCachedUserState(item.userId);
                    if (statBean == null) {
                        statIds.add(item.userId);
                    }
                }
            }

            // Users and stats are requested separately. Either may finish first, and each success
            // triggers its own full redraw. Failures are silent and leave rows partial until
            // something else redraws them.
            if (userIds.size() > 0) {
                UserManager.getInstance().queryUsers(App.currentApp().getApplicationContext(), userIds, new ActionTask.ResultCallback<UsersResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request,
                            ActionResponse response,
                            UsersResponseBean result) {
                        if (ResponseBean.isSuccess(result)) {
                            MainThreadUtil.post(new Runnable() {
                                @Override
                                public void run() {
                                    UserAddAndInviteAdapter.this.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }
            if (statIds.size() > 0) {
                UserManager.getInstance().fetchUserStats(App.currentApp().getApplicationContext(), statIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request,
                            ActionResponse response,
                            UserStatsResponseBean result) {
                        if (ResponseBean.isSuccess(result)) {
                            MainThreadUtil.post(new Runnable() {
                                @Override
                                public void run() {
                                    UserAddAndInviteAdapter.this.notifyDataSetChanged();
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
        return items.size();
    }

    /**
     * The position argument is unused; every row inflates the same layout.
     */
    public XViewHolder newViewHolder(final ViewGroup parent, int position) {
        return new XViewHolder(parent, R.layout.user_add_item);
    }

    @Override
    public Object getItem(int position) {
        return this.getUserItem(position);
    }

    /**
     * Reads only the caches that prefetchUsers fills, so binding never starts a request itself.
     */
    public void bindViewHolder(XViewHolder viewHolder, int position) {
        final Item item = this.getUserItem(position);

        UserBean user = null;
        if (item.userId != null) {
            user = UserManager.getInstance().getCachedUser(item.userId);
        }
        UserStatBean followStat = null;
        if (item.userId != null) {
            followStat = UserManager.getInstance().getCachedUserState(item.userId);
        }
        // Before the user is cached the avatar uses item.desc. Once queryUsers succeeds and the
        // list redraws, it switches to the user's avatar.
        viewHolder.avatarView.setImageId(user != null ? user.getAvatar() : item.desc, "small2");
        ViewUtil.updateUserIdentifier(viewHolder.identifierView, user);
        // Reset on each bind because holders are reused, and an earlier row may have left it
        // visible.
        viewHolder.contactsText.setVisibility(View.GONE);
        if (item.userId == null) {
            viewHolder.nameText.setText(item.name);
            // Re-enabled because a recycled holder may come from a followed row whose button was
            // disabled.
            viewHolder.followButton.setEnabled(true);
            viewHolder.followButton.setText("邀请");
            viewHolder.followButton.setVisibility(View.VISIBLE);
            viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(item);
                    }
                    trackInviteClick();
                }
            });
            viewHolder.descText.setVisibility(View.GONE);
        }
        else {
            String contactFrom = item.userId != null ? AddressBookManager.getInstance().getContactName(item.userId) : (user != null && !user.getUsername().equals(item.name) ? item.name: null);
            // Empty until the user is cached, which also keeps the highlight span off.
            String name = user != null ? user.getUsername() : "";
            SpannableStringBuilder username1 = new SpannableStringBuilder();
            username1.append(name);
            // Colours the whole name when the stat passes isV; an empty name gets no span.
            if (name != null && name.length() > 0 && UserStatBean.isV(followStat)) {
                username1.setSpan(new ForegroundColorSpan(0xffff5566), 0, username1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A blank or whitespace-only contact name leaves the label hidden.
            if (contactFrom != null && contactFrom.trim().length() > 0) {
                viewHolder.contactsText.setVisibility(View.VISIBLE);
                viewHolder.contactsText.setText("通讯录好友：" + contactFrom);
            }
            viewHolder.nameText.setText(username1);
            viewHolder.followButton.setText("+关注");
            // With no cached stat the follow state is unknown, so the button stays hidden until a
            // successful fetchUserStats redraws the row.
            if (followStat == null) {
                viewHolder.descText.setVisibility(View.GONE);
                viewHolder.followButton.setVisibility(View.GONE);
            } else {
                viewHolder.followButton.setVisibility(View.VISIBLE);
                viewHolder.descText.setVisibility(View.GONE);
                // Followed rows disable the button. Relation 3 picks the mutual-follow wording;
                // any other relation gets the plain followed wording.
                if (UserStatBean.isFollowed(followStat)) {
                    viewHolder.followButton.setEnabled(false);
                    viewHolder.followButton.setText(followStat.getRelation() == 3 ? "互相关注" : "已关注");
                    viewHolder.descText.setText(followStat.getRelation() == 3 ? "你们互相关注" : "已关注");
                }
                else {
                    viewHolder.followButton.setEnabled(true);
                    viewHolder.followButton.setText("+关注");
                    // Relation 2 shows the line saying this user follows the viewer; other
                    // unfollowed relations keep desc hidden.
                    if (followStat.getRelation() == 2) {
                        viewHolder.descText.setVisibility(View.VISIBLE);
                        viewHolder.descText.setText("Ta关注了你");
                    }
                }
            }
            // Copied per bind so the click acts on the stat read for this row.
            final UserStatBean fs = followStat;
            viewHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFollow(fs);
                }
            });
        }
    }

    public void setItemClickListener(Source source) {
        this.source = source;
    }

    public void setItemLongClickListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Replaces all rows and prefetches for the new list; a null list clears the rows and sends no
     * request.
     */
    public void setItems(List<? extends Item> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        this.prefetchUsers(items);
    }

    public Item getUserItem(int index) {
        return items.get(index);
    }

    /**
     * Adds rows at the end and prefetches only the appended ones.
     */
    public void appendItems(List<? extends Item> newitems) {
        if (newitems != null) {
            items.addAll(newitems);
        }
        this.prefetchUsers(newitems);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates XViewHolder.
        bindViewHolder((XViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }
}
