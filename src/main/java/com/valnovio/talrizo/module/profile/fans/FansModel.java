/*
 * Holds the fan list shown by FansActivity, plus maps of users and user stats keyed by user id.
 * setFans replaces the list and addFans appends to it. Both then request users and stats for every
 * follower and followee id in the whole list. Each reply merges into its map and calls
 * notifyModelUpdate, so one list change produces two further updates. Concurrent maps take the
 * writes from the fetch callbacks.
 */
package com.valnovio.talrizo.module.profile.fans;

import android.content.Context;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.FollowBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.UserStatsResponseBean;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class FansModel extends ModelNotifier {
    private List<FollowBean> fans = new ArrayList<FollowBean>();
    private Map<Long, UserBean> users = new ConcurrentHashMap<Long, UserBean>();
    private Map<Long, UserStatBean> userStats = new ConcurrentHashMap<Long, UserStatBean>();

    /**
     * Sends the ids from both sides of each follow, so n follows give 2n ids, repeats included;
     * three fans of one user send that user's id three times. Stats are merged and never removed,
     * and the model is notified even when the reply is null.
     */
    private void updateUserStat(Context context) {
        if (fans != null) {
            List<Long> ids = new ArrayList<Long>();
            for (FollowBean f : fans) {
                ids.add(f.getFromUserId());
                ids.add(f.getToUserId());
            }
            UserManager.getInstance().fetchUserStats(context, ids, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, final UserStatsResponseBean userStatsResponseBean) {
                    if (userStatsResponseBean != null) {
                        List<UserStatBean> userStats = userStatsResponseBean.getUserStats();
                        if (userStats != null) {
                            for (UserStatBean u : userStats) {
                                FansModel.this.userStats.put(u.getUserId(), u);
                            }
                        }
                    }
                    notifyModelUpdate();
                }
            });
        }
    }

    /**
     * Uses the same id list as updateUserStat; fetched users overwrite earlier entries with the
     * same id.
     */
    private void updateUsers(Context context) {
        if (fans != null) {
            List<Long> ids = new ArrayList<Long>();
            for (FollowBean f : fans) {
                ids.add(f.getFromUserId());
                ids.add(f.getToUserId());
            }
            UserManager.getInstance().fetchUsers(context, ids, new ActionTask.ResultCallback<List<UserBean>>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, final List<UserBean> users) {
                    if (users != null) {
                        for (UserBean u : users) {
                            FansModel.this.users.put(u.getId(), u);
                        }
                    }
                    notifyModelUpdate();
                }
            });
        }
    }

    public void addFans(final Context context, final List<FollowBean> fans) {
        if (this.fans == null) {
            this.fans = new ArrayList<FollowBean>();
        }

        // A null page adds nothing but still refetches users and stats for the whole list.
        if (fans != null) {
            this.fans.addAll(fans);
        }
        updateUsers(context);
        updateUserStat(context);
    }

    public long getLastFollowId() {
        // Cursor for the next page: the id of the last follow, or 0 when the list is empty.
        return (fans!=null && fans.size()>0) ? fans.get(fans.size()-1).getId() : 0;
    }

    /**
     * Returns the live list, so callers see later setFans and addFans changes.
     */
    public List<FollowBean> getFans() {
        return fans;
    }

    public Map<Long, UserStatBean> getUserStats() {
        return userStats;
    }

    public Map<Long, UserBean> getUsers() {
        return users;
    }

    public void setFans(final Context context, final List<FollowBean> fans) {
        // Clears the list in place; a null argument leaves it empty but still starts both fetches.
        this.fans.clear();
        if (fans != null) {
            this.fans.addAll(fans);
        }
        updateUsers(context);
        updateUserStat(context);
    }

}
