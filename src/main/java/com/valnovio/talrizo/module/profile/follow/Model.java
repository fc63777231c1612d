/*
 * Keeps a paged list of follow records for a following screen and fetches user profiles and stats
 * for the people on both sides of each record. setFollows starts the list afresh and addFollows
 * extends it. Each then fires two asynchronous lookups whose results are merged into id-keyed
 * maps, each followed by notifyModelUpdate. getLastId supplies the id of the last record, which
 * serves as the cursor for the next page. Old map entries are never removed.
 */
package com.valnovio.talrizo.module.profile.follow;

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
     * The same list object is returned by getFollows and changed in place by the setters.
     */
    private List<FollowBean> follows = new ArrayList<FollowBean>();
    /**
     * User profiles keyed by id. Being concurrent, the map can take writes from callbacks while
     * other threads read it.
     */
    private Map<Long, UserBean> users = new ConcurrentHashMap();
    private Map<Long, UserStatBean> userStats = new ConcurrentHashMap();

    public List<FollowBean> getFollows() { return follows; }

    public Map<Long, UserBean> getUsers() { return users; }

    public Map<Long, UserStatBean> getUserStats() { return userStats; }

    /**
     * A null argument empties the list. Both lookups still run, sending an empty id list.
     */
    public void setFollows(Context context, List<FollowBean> follows) {
        this.follows.clear();

        if (follows!=null) this.follows.addAll(follows);

        updateUsers(context);
        updateUserStat(context);
    }

    /**
     * New records go after the existing ones. Every held record's ids are then looked up again.
     */
    public void addFollows(Context context, List<FollowBean> follows) {
        if (this.follows==null) this.follows = new ArrayList<FollowBean>();
        if (follows!=null) this.follows.addAll(follows);

        updateUsers(context);
        updateUserStat(context);
    }

    /**
     * The cursor is the id of the last record, or 0 when there are none. For example, records with
     * ids 12 and 9 give 9.
     */
    public long getLastId() {
        return follows!=null && follows.size() > 0 ? follows.get(follows.size()-1).getId() : 0l;
    }

    /**
     * Two ids are gathered per record, from and to, so duplicates are possible. Each returned user
     * replaces any earlier entry with the same id.
     */
    private void updateUsers(final Context context) {
        if (follows!=null) {
            List<Long> userIds = new ArrayList<Long>();
            for(FollowBean f : follows) {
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
                // Called whether or not the fetch returned users, so observers also refresh after
                // a failure.
                notifyModelUpdate();
                }
            });
        }
    }
    /**
     * Mirrors updateUsers but requests stats, stored under each stat's user id.
     */
    private void updateUserStat(final Context context) {
        if (follows!=null) {
            List<Long> userIds = new ArrayList<Long>();
            for(FollowBean f : follows) {
                userIds.add(f.getFromUserId());
                userIds.add(f.getToUserId());
            }
            UserManager.getInstance().fetchUserStats(context, userIds, new ActionTask.ResultCallback<UserStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, UserStatsResponseBean result) {
                // Either a null response or a null stat list skips the merge.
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
