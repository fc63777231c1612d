/*
 * Puts a freshly fetched first page of a week's history into the fragment's list on the UI thread,
 * reaching the fragment through the callback, query and selection objects.
 */
package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.bean.BaseUserTrainingStatBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;

class WeekHistoryRunnable implements Runnable {

    final WeekHistoryCallback callback;
    final UserTrainingHistoryPageResponseBean bean;
    WeekHistoryRunnable(
            WeekHistoryCallback callback,
            UserTrainingHistoryPageResponseBean bean){
        this.callback = callback;
        this.bean = bean;
    }

    @Override
    public void run() {

        SelectedWeekRunnable selectedRunnable = callback.queryRunnable.selectedRunnable;
        BaseUserTrainingStatBean selected = selectedRunnable.listener.fragment.weekSelector.getSelect();
        // Compared with the week captured at selection time, so a page for a week the user has
        // since left is discarded.
        if (selected == selectedRunnable.bean) {
            // Page index 0 restarts paging, so the next load-more requests page 1.
            selectedRunnable.listener.fragment.historyAdapter.setData(bean.getData(), 0);
            selectedRunnable.listener.fragment.historyAdapter.notifyDataSetChanged();
            selectedRunnable.listener.fragment.setNoResultVisibility(selectedRunnable.listener.fragment.historyAdapter.getCount() == 0);
        }
    }
}
