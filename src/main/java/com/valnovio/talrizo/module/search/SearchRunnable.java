/*
 * Starts one combined search: it shows the loading indicator and fires the user and feed queries
 * at once. Both callbacks get the same counter, starting at 2 for the two pending results, and the
 * same two flags, with this runnable as the token the activity compares against currentSearch.
 */
package com.valnovio.talrizo.module.search;

import com.talrizo.core.bean.ValueBean;

class SearchRunnable implements Runnable{
    final UserAndFeedSearchActivity activity;
    final String query;

    SearchRunnable(UserAndFeedSearchActivity activity, String query) {
       this.activity = activity;
        this.query = query;
    }

    @Override
    public void run() {
        final ValueBean<Integer> counts = new ValueBean<Integer>();
        counts.setValue(2);

        final ValueBean<Boolean> usersFlag = new ValueBean<Boolean>();
        final ValueBean<Boolean> feedsFlag = new ValueBean<Boolean>();

        activity.showDefaultLoading();
        activity.searchAndUpdateUsers(query, new UsersSearchCallback(this, usersFlag, counts, this, feedsFlag));

        activity.searchAndUpdateFeedRefresh(query, new FeedsSearchCallback(this, feedsFlag, counts, this, usersFlag));

    }
}
