/*
 * Finishes the user half of a search on the UI thread. It records whether any users came back and
 * decrements the shared counter. On the last of the two results it hides loading, then reports
 * both flags unless the search was replaced or cleared, or the box text no longer equals the
 * query.
 */
package com.valnovio.talrizo.module.search;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;

class UsersSearchRunnable implements Runnable {
    final UsersSearchCallback callback;
    final UsersResponseBean resp ;

    UsersSearchRunnable(UsersSearchCallback callback, UsersResponseBean resp) {
        this.callback = callback;
        this.resp = resp;
    }

    @Override
    public void run() {
        callback.usersFlag.setValue(ResponseBean.isSuccess(resp) && resp.getUsers() != null && resp.getUsers().size() > 0);
        callback.counts.setValue(callback.counts.getValue() - 1);

        // Zero means the feed half already ran and set feedsFlag.
        if (callback.counts.getValue() == 0) {
            callback.searchRunnable.activity.dismissLoading();
            if (callback.searchRunnable.activity.currentSearch != callback.currentSearch 
                    || !callback.searchRunnable.query.equals(callback.searchRunnable.activity.getSearchText())
                    ) {
                return;
            }
            callback.searchRunnable.activity.handleSearchFinish(callback.searchRunnable.query, callback.usersFlag.getValue(), callback.feedsFlag.getValue());
        }
    }
}
