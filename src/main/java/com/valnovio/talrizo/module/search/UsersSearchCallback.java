/*
 * Receives the user half of a search started by SearchRunnable and hands the response to a
 * UsersSearchRunnable on the UI thread. It holds the same shared counter and flags as the feed
 * half, plus the SearchRunnable as the token checked against the activity's currentSearch;
 * UsersSearchRunnable reads these fields.
 */
package com.valnovio.talrizo.module.search;

import com.talrizo.core.bean.ValueBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

class UsersSearchCallback implements ActionTask.ResultCallback<UsersResponseBean>{
    final ValueBean<Boolean> usersFlag ;
    final ValueBean<Integer> counts;
    final Runnable currentSearch;
    final ValueBean<Boolean> feedsFlag;
    final SearchRunnable searchRunnable;

    UsersSearchCallback(SearchRunnable searchRunnable,ValueBean<Boolean> usersFlag, ValueBean<Integer> counts, Runnable currentSearch, ValueBean<Boolean> feedsFlag){
        this.searchRunnable = searchRunnable;
        this.usersFlag = usersFlag;
        this.counts = counts;
        this.currentSearch = currentSearch;
        this.feedsFlag = feedsFlag;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, final UsersResponseBean resp) {
        MainThreadUtil.runOnUiThread(new UsersSearchRunnable(this, resp));
    }

}
