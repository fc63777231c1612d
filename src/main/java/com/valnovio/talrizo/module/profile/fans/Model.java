/*
 * Holds a paged list of follow records for a fans screen and, whenever the list is set or
 * extended, looks up user profiles and user stats for both ends of every record. setFans replaces
 * the list and addFans appends to it. Both then start two lookups whose callbacks fill id-keyed
 * maps and call notifyModelUpdate, so listeners hear once per finished lookup. getLastId gives the
 * id of the final record as the paging cursor. The maps are only ever added to, so entries from
 * earlier pages stay.
 */
package com.valnovio.talrizo.module.profile.fans;

import android.content.Context;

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

class Model extends com.talrizo.core.app.Model {

    /**
     * getFans returns this list itself, and setFans and addFans change it in place.
     */
    private List<FollowBean> fans = new ArrayList<FollowBean>();
    /**
     * Keyed by user id. A ConcurrentHashMap lets callback writes and reads from other threads
     * overlap without outside locking.
     */
    private Map<Long, UserBean> users = new ConcurrentHashMap();
    private Map<Long, UserStatBean> userStats = new ConcurrentHashMap();

    public List<FollowBean> getFans() { return fans; }

    public Map<Long, UserBean> getUsers() { return users; }

    public Map<Long, UserStatBean> getUserStats() { return userStats; }

    /**
     * Clears the list, then copies the input. A null input leaves the model empty but still runs
     * both lookups, with an empty id list.
     */
    public void setFans(Context context, List<FollowBean> fans) {
        this.fans.clear();

        if (fans!=null) this.fans.addAll(fans);

        updateUsers(context);
        updateUserStat(context);
    }

    /**
     * Appends the new page. The lookups then send ids for every record held, not only the new
     * ones.
     */
    public void addFans(Context context, List<FollowBean> fans) {
        if (this.fans==null) this.fans = new ArrayList<FollowBean>();
        if (fans!=null) this.fans.addAll(fans);

        updateUsers(context);
        updateUserStat(context);
    }

    /**
     * Returns 0 when the list is empty, for example after setFans(null). With records of ids 7
     * then 3, it returns 3.
     */
    public long getLastId() {
        return fans!=null && fans.size() > 0 ? fans.get(fans.size()-1).getId() : 0l;
    }

    /**
     * Adds two ids per record, the from-user and the to-user, so an id can appear more than once.
     * Results are stored under each user's own id.
     */
    private void updateUsers(final Context context) {
        if (fans!=null) {
            List<Long> userIds = new ArrayList<Long>();
            for(FollowBean f : fans) {
                userIds.add(f.getFromUserId());
                userIds.add(f.getToUserId());
            }
            UserManager.getInstance().fetchUsers(context, userIds, new ActionTask.ResultCallback<List<UserBean>>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, List<UserBean> result) {
                if (result!=null){
                    for(UserBean user : result) {
                        users.put(user.getId(), user);
                    }
                }
                // Runs even when result is null, so observers are notified after a failed lookup
                // too.
                notifyModelUpdate();
                }
            });
        }
    }
    /**
     * Collects the same ids as updateUsers but fetches stats, storing each one under its user id.
     */
    private void updateUserStat(final Context context) {
        if (fans!=null) {
            List<Long> userIds = new ArrayList<Long>();
            for(FollowBean f : fans) {
                userIds.add(f.getFromUserId());
                userIds.add(f.getToUserId());
            }
            UserManager.getInstance().fetchUserStats(context, userIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean result) {
                // A null response or a null stat list leaves userStats unchanged.
                if (result!=null && result.getUserStats()!=null){
                    for(UserStatBean us : result.getUserStats()) {
                        userStats.put(us.getUserId(), us);
                    }
                }
                notifyModelUpdate();
                }
            });
        }
    }


}
