/*
 * Runs one search for a keyword in both fragments at once, showing a loading indicator until both
 * searches report back.
 */
package com.valnovio.talrizo.module.search;

import com.talrizo.core.bean.ValueBean;

class SearchTask implements Runnable {
    final InfoAndTopicSearchActivity activity;
    final String keyword;

    SearchTask(InfoAndTopicSearchActivity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void run() {
        // number of searches still running; the last one to finish updates the UI
        ValueBean<Integer> count = new ValueBean<>();
        // Set to 2 before either search starts, so the counter cannot reach zero until both
        // completions have run.
        count.setValue(2);
        activity.showDefaultLoading();
        // The task passes itself as onComplete; the completion runnables compare it with
        // pendingSearch to tell whether this search is still the current one.
        activity.infoFragment.startSearch(activity.getContext(), keyword, new InfoResultCallback(this, count, this));
        activity.topicFragment.startSearch(activity.getContext(), keyword, new TopicResultCallback(this, count, this));
    }
}
