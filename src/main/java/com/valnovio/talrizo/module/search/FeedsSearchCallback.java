/*
 * Receives the feed half of a search started by SearchRunnable and hands the response to a
 * FeedsSearchRunnable on the UI thread. It carries the state this search shares with its user
 * half: the pending-result counter, both result flags, and the SearchRunnable itself as the token
 * that marks which search is current. Its fields are read by FeedsSearchRunnable.
 */
package com.valnovio.talrizo.module.search;

import com.talrizo.core.bean.ValueBean;
import com.talrizo.core.bean.response.FeedsResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

class FeedsSearchCallback implements ActionTask.ResultCallback<FeedsResponseBean>{
    final SearchRunnable searchRunnable;
    final ValueBean<Boolean> feedsFlag;
    final ValueBean<Integer> counts;
    final Runnable currentSearch;
    final ValueBean<Boolean> usersFlag;

    FeedsSearchCallback(SearchRunnable searchRunnable, ValueBean<Boolean> feedsFlag, ValueBean<Integer> counts, Runnable currentSearch, ValueBean<Boolean> usersFlag){
        this.searchRunnable = searchRunnable;
        this.feedsFlag = feedsFlag;
        this.counts = counts;
        this.currentSearch = currentSearch;
        this.usersFlag = usersFlag;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, FeedsResponseBean feedListResp) {
        MainThreadUtil.runOnUiThread(new FeedsSearchRunnable(this, feedListResp));
    }

}
