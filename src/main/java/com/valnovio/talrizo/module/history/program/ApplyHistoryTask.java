/*
 * Applies a freshly fetched first page of history records to the month list on the UI thread. It
 * runs only after HistoryQueryCallback has seen a successful response, and it reaches the fragment
 * through the chain callback → query task → select-change task → chart listener. The page replaces
 * the list only while the chart still has the same stat object selected that the query was for, so
 * a late answer for another month is dropped.
 */
package com.valnovio.talrizo.module.history.program;

import com.talrizo.core.bean.BaseUserTrainingStatBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;

class ApplyHistoryTask implements Runnable {
    final HistoryQueryCallback callback;
    final UserTrainingHistoryPageResponseBean bean;
    ApplyHistoryTask(HistoryQueryCallback callback, final UserTrainingHistoryPageResponseBean bean) {
        this.callback = callback;
        this.bean = bean;
    }

    @Override
    public void run() {
        // The selection is compared by identity, not by id, so any reselection that produces a new
        // bean also makes this result stale.
        BaseUserTrainingStatBean got = callback.queryTask.selectChange.listener.fragment.chartHelper.getSelect();
        if (got == callback.queryTask.selectChange.bean) {
            // Page index 0 marks this as the first page, the same index QueryHistoryTask
            // requested.
            callback.queryTask.selectChange.listener.fragment.adapter.setHistories(bean.getData(), 0);
            callback.queryTask.selectChange.listener.fragment.adapter.notifyDataSetChanged();
            callback.queryTask.selectChange.listener.fragment.setNoResultVisibility(callback.queryTask.selectChange.listener.fragment.adapter.getRowCount() == 0);
        }
    }
}
