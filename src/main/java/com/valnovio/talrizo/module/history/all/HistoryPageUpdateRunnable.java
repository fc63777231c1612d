/*
 * Applies a fetched first history page to the list on the UI thread. It does so only while the
 * chart still selects the same day that started the request. The owner chain runs
 * HistoryPageCallback, LoadAllHistoryRunnable and then SelectChangeRunnable, which holds the bean
 * and listener.
 */
package com.valnovio.talrizo.module.history.all;

import com.talrizo.core.bean.BaseUserTrainingStatBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;

class HistoryPageUpdateRunnable implements Runnable {

    final HistoryPageCallback owner;
    final UserTrainingHistoryPageResponseBean page;

    HistoryPageUpdateRunnable(HistoryPageCallback owner, UserTrainingHistoryPageResponseBean page) {
        this.owner = owner;
        this.page = page;
    }

    @Override
    public void run() {
        BaseUserTrainingStatBean select = owner.owner.owner.listener.fragment.chartController.getSelect();
        // Reference comparison with the bean that triggered the fetch; a stale reply is discarded.
        if (select == owner.owner.owner.bean) {
            // Index 0 matches the page 0 that LoadAllHistoryRunnable requested.
            owner.owner.owner.listener.fragment.historyAdapter.setHistories(page.getData(), 0);
            owner.owner.owner.listener.fragment.historyAdapter.notifyDataSetChanged();
            owner.owner.owner.listener.fragment.setNoResultVisibility(owner.owner.owner.listener.fragment.historyAdapter.getRowCount() == 0);
        }
    }
}
