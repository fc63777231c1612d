/*
 * Runs on the UI thread when the info search finishes and lowers the counter it shares with the
 * topic search. At zero, loading is dismissed, and results are shown only if this task is still
 * pendingSearch and its keyword equals the trimmed input. Counting from 2, the first search to
 * finish leaves 1.
 */
package com.valnovio.talrizo.module.search;

import com.talrizo.core.bean.ValueBean;

class InfoCompleteRunnable implements Runnable {
    final InfoResultCallback resultCallback;

    InfoCompleteRunnable(InfoResultCallback infoResultCallback) {
        this.resultCallback = infoResultCallback;
    }

    @Override
    public void run() {
        ValueBean<Integer> count = resultCallback.bean;
        count.setValue(count.getValue() - 1);
        if (count.getValue() == 0) {
            resultCallback.searchTask.activity.dismissLoading();
            if (resultCallback.searchTask.activity.pendingSearch == resultCallback.onComplete && resultCallback.searchTask.keyword.equals(resultCallback.searchTask.activity.getSearchKeyword())) {
                resultCallback.searchTask.activity.handleSearchFinish(resultCallback.searchTask.keyword);
            }
        }
    }
}
