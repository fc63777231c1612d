/*
 * Holds the follow records shown by FollowsActivity and keeps side maps of user profiles and user
 * stats keyed by user id. Each time the list is replaced or extended, the model starts fetches of
 * profiles and stats for every follow, merges the results into the maps and calls
 * notifyModelUpdate when each fetch finishes.
 */
package com.valnovio.talrizo.module.profile.follow;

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

class FollowsModel extends ModelNotifier {

    /**
     * setFollows clears and refills this same list in place rather than replacing it.
     */
    private List<FollowBean> follows = new ArrayList<FollowBean>();
    /**
     * Concurrent maps, since the fetch callbacks write into them while other code may read them.
     */
    private Map<Long, UserBean> users = new ConcurrentHashMap<Long, UserBean>();
    private Map<Long, UserStatBean> userStats = new ConcurrentHashMap<Long, UserStatBean>();

    /**
     * Collects both the from- and to-user id of every follow, repeats included; 3 follows give 6
     * ids. An empty list still sends a request with no ids.
     */
    private void updateUserStat(Context context) {
        List<Long> userIds = null;
        if (follows!=null) {
            userIds = new ArrayList<Long>();
            for (FollowBean c : follows) {
                userIds.add(c.getFromUserId());
                userIds.add(c.getToUserId());
            }
        }

        if (userIds!=null){
            UserManager.getInstance().fetchUserStats(context, userIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean data) {
                    if (data!=null){
                        List<UserStatBean> userStats = data.getUserStats();
                        if (userStats!=null){
                            for (UserStatBean s : userStats) {
                                // Results are keyed by user id, so a later response overwrites an
                                // earlier stat for the same user.
                                FollowsModel.this.userStats.put(s.getUserId(), s);
                            }
                        }
                    }
                    // Notifies even when data is null, so listeners redraw after a failed fetch as
                    // well.
                    notifyModelUpdate();
                }
            });
        }
    }

    private void updateUsers(Context context) {
        List<Long> userIds = null;
        if (follows!=null) {
            userIds = new ArrayList<Long>();
            for (FollowBean c : follows) {
                userIds.add(c.getFromUserId());
                userIds.add(c.getToUserId());
            }
        }

        if (userIds!=null){
            // Follows the same pattern as the stats fetch, with profiles keyed by getId().
            UserManager.getInstance().fetchUsers(context, userIds, new ActionTask.ResultCallback<List<UserBean>>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, List<UserBean> data) {
                    if (data!=null){
                        for (UserBean u : data) {
                            users.put(u.getId(), u);
                        }
                    }
                    notifyModelUpdate();
                }
            });
        }
    }

    /**
     * Appends the page and then fetches profiles and stats for the whole list again, not just the
     * new rows.
     */
    public void addFollows(Context context, List<FollowBean> articles){
        if (follows ==null){
            follows = new ArrayList<FollowBean>();
        }
        if (articles!=null){
            follows.addAll(articles);
        }

        updateUsers(context);
        updateUserStat(context);
    }
    
    /**
     * Paging cursor for load-more: the id of the last follow, or 0 when the list is empty.
     */
    public long getLastFollowId(){
        Long r = 0L;
        if (follows != null && follows.size()>0){
            r = follows.get(follows.size()-1).getId();
        }
        return r;
    }

    public List<FollowBean> getFollows() {
        return follows;
    }

    public Map<Long, UserStatBean> getUserStats() {
        return userStats;
    }

    public Map<Long, UserBean> getUsers() {
        return users;
    }

    public void setFollows(Context context, List<FollowBean> follows) {
        this.follows.clear();
        if (follows!=null) {
            this.follows.addAll(follows);
        }

        updateUsers(context);
        updateUserStat(context);
    }

}
