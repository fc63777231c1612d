/*
 * Starts two requests for the profiles and the follow stats of every id in the activity's static
 * userIds list. Each callback refreshes the adapter so rows re-read getCachedUser and
 * getCachedUserState.
 */
package com.valnovio.talrizo.module.user.recommend;

import com.talrizo.core.business.user.UserManager;

class FetchUsersRunnable implements Runnable {
    final UserFeedsCallback feedsCallback;


    FetchUsersRunnable(UserFeedsCallback feedsCallback) {
        this.feedsCallback = feedsCallback;
    }

    public void run() {
        // The whole accumulated userIds list is passed, not only the latest page's ids.
        UserManager.getInstance().fetchUsers(this.feedsCallback.parent.activity.getContext(), this.feedsCallback.parent.activity.userIds, new UsersFetchCallback(this));
        UserManager.getInstance().fetchUserStats(this.feedsCallback.parent.activity.getContext(), this.feedsCallback.parent.activity.userIds, new UserStatsFetchCallback(this));
    }
}
