/*
 * Runs on the UI thread with a successful first-page history response and puts it into the month
 * list, but only while the month that was queried is still the selected one.
 */
package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.bean.BaseUserTrainingStatBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;

class ApplyHistoryPageTask implements Runnable {

    final HistoryPageCallback pageCallback;
    final UserTrainingHistoryPageResponseBean response;

    ApplyHistoryPageTask(HistoryPageCallback pageCallback, UserTrainingHistoryPageResponseBean response) {
        this.pageCallback = pageCallback;
        this.response = response;
    }

    @Override
    public void run() {
        BaseUserTrainingStatBean currentSelection = pageCallback.queryTask.selectTask.chartCallback.fragment.monthSelection.getSelect();
        // This is a reference comparison, so if the user picked another month while the request
        // was in flight, the stale page is dropped.
        if (currentSelection == pageCallback.queryTask.selectTask.bean) {
            // Replaces the list with the response data and passes page index 0, the same page the
            // query asked for.
            pageCallback.queryTask.selectTask.chartCallback.fragment.historyAdapter.setData(response.getData(), 0);
            pageCallback.queryTask.selectTask.chartCallback.fragment.historyAdapter.notifyDataSetChanged();
            pageCallback.queryTask.selectTask.chartCallback.fragment.setNoResultVisibility(pageCallback.queryTask.selectTask.chartCallback.fragment.historyAdapter.getCount() == 0);
        }
    }
}
