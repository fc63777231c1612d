/*
 * Builds the current user's list of joined groups, preferring cached memberships and cached group
 * details and falling back to network queries. The constructor either reads the cached memberships
 * or asks the server for them, and both paths feed checkGroups. checkGroups keeps active,
 * non-deleted memberships whose group is cached and adds those groups to myGroups. It can also
 * request group states and one full group load for memberships whose group is not cached yet.
 * Listeners hear about changes through notifyModelUpdate or notifyModelResponseError, and
 * getMyGroupCopy hands out a copy under the same object lock checkGroups holds while appending.
 */
package com.valnovio.talrizo.module.group.my;

import com.talrizo.core.app.App;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.GroupBean;
import com.talrizo.core.bean.GroupUserBean;
import com.talrizo.core.bean.response.GroupStatsResponseBean;
import com.talrizo.core.bean.response.GroupUsersResponseBean;
import com.talrizo.core.bean.response.GroupsResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

import java.util.ArrayList;
import java.util.List;

class Model extends ModelNotifier {
    /**
     * Groups shown to the user; appended to under the object lock in checkGroups and cleared by
     * reload.
     */
    List<GroupBean> myGroups = new ArrayList<GroupBean>();

    Model() {
        // Null means the cache holds nothing; a non-null list, even an empty one, skips the
        // network query.
        List<GroupUserBean> groups = GroupManager.getInstance().getCachedJoinedGroups(ContextManager.getInstance().getCurrentUser().getId());
        if (groups != null) {
            checkGroups(groups, true, true);
        }
        else {
            GroupManager.getInstance().queryJoinedGroup(App.currentApp().getApplicationContext(), ContextManager.getInstance().getCurrentUser().getId(), new ActionTask.ResultCallback<GroupUsersResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GroupUsersResponseBean result) {
                    if (result != null && result.isSuccess()) {
                        // On success the fetched memberships take the same path as cached ones,
                        // with state refresh and full group loading enabled.
                        checkGroups(result.getGroupUsers(), true, true);
                    }
                    else {
                        // A null or failed result is passed on to listeners as a response error.
                        notifyModelResponseError(result);
                    }
                }
            });
        }
    }

    /**
     * Returns a snapshot, so callers can iterate while callbacks keep adding groups.
     */
    public synchronized List<GroupBean> getMyGroupCopy() {
        return new ArrayList<GroupBean>(myGroups);
    }

    /**
     * Rebuilds the list from cache only: nothing happens when the cache has no memberships, and no
     * state request or full load is started.
     */
    void reload() {
        List<GroupUserBean> groups = GroupManager.getInstance().getCachedJoinedGroups(ContextManager.getInstance().getCurrentUser().getId());
        if (groups != null) {
            myGroups.clear();
            checkGroups(groups, false, false);
        }
    }

    /**
     * updateState requests server states for the groups found; loadAll allows one queryAllGroups
     * round for memberships whose group is not cached. The recursive call from that callback
     * passes loadAll false, so the query is not repeated even if groups are still missing.
     */
    private void checkGroups(List<GroupUserBean> groups, boolean updateState, boolean loadAll) {
        if (groups != null && groups.size()>0) {
            List<Long> unexistGroupIds = new ArrayList<Long>();
            final List<GroupUserBean> unexists = new ArrayList<GroupUserBean>();
            List<GroupBean> exists = new ArrayList<GroupBean>();
            for(GroupUserBean u : groups) {
                // Only memberships with status 0 and a deleted flag that is null or false count;
                // for example, status 0 with deleted true is skipped.
                if (u.getStatus() == 0 && (u.getDeleted() == null || !u.getDeleted())) {
                    GroupBean g = GroupManager.getInstance().getCachedGroup(u.getGroupId());
                    if (g != null) {
                        exists.add(g);
                    }
                    else {
                        unexistGroupIds.add(u.getUserId());
                        unexists.add(u);
                    }
                }
            }
            if (exists.size() > 0) {
                synchronized (this) {
                    // The list is also read by getMyGroupCopy and appended from callbacks, so the
                    // append holds the same lock.
                    myGroups.addAll(exists);
                }
                if (updateState) {
                    requestUpdateGroupState(exists);
                }
            }
            if (loadAll && unexistGroupIds.size() > 0) {
                GroupManager.getInstance().queryAllGroups(App.currentApp().getApplicationContext(), new ActionTask.ResultCallback<GroupsResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest request, ActionResponse response, GroupsResponseBean result) {
                        if (result != null && result.isSuccess()) {
                            // Only the memberships that were missing are rechecked, so groups
                            // already added are not added twice; listeners are notified even if
                            // none of them became available.
                            checkGroups(unexists, true, false);
                            notifyModelUpdate();
                        }
                    }
                });
            }
        }
    }

    /**
     * Collects the ids of the given groups and asks for all their states in one request; listeners
     * are told to refresh on success, and nothing is reported on failure.
     */
    private void requestUpdateGroupState(List<GroupBean> groups) {
        if (groups != null && groups.size()>0) {
            List<Long> groupIds = new ArrayList<Long>();
            for(GroupBean g : groups) {
                groupIds.add(g.getId());
            }
            GroupManager.getInstance().requestGroupStates(App.currentApp().getApplicationContext(), groupIds, new ActionTask.ResultCallback<GroupStatsResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, GroupStatsResponseBean result) {
                    if (response.isSuccess()) {
                        notifyModelUpdate();
                    }
                }
            });
        }
    }

}
