/*
 * Applies the first page of a fetched run history to the fragment's list on the main thread,
 * reaching the fragment and the requested day back through the callback chain.
 */
package com.valnovio.talrizo.module.history.run;

import com.talrizo.core.bean.BaseUserTrainingStatBean;
import com.talrizo.core.bean.response.UserTrainingHistoryPageResponseBean;

class ApplyHistoryRunnable implements Runnable {
    final HistoryResponseCallback responseCallback;
    final UserTrainingHistoryPageResponseBean bean;

    ApplyHistoryRunnable(HistoryResponseCallback responseCallback, UserTrainingHistoryPageResponseBean bean) {
        this.responseCallback = responseCallback;
        this.bean = bean;
    }

    @Override
    public void run() {
        HistoryRunDayFragment f = responseCallback.queryRunnable.selectRunnable.listener.fragment;
        BaseUserTrainingStatBean current = f.chartHelper.getSelect();

        // This is an identity check: if another day was selected while the request was in flight,
        // the page is stale and is dropped. Page index 0 matches the page QueryHistoryRunnable
        // asked for.
        if (current == responseCallback.queryRunnable.selectRunnable.select) {
            f.adapter.setData(bean.getData(), 0);
            f.adapter.notifyDataSetChanged();
            f.setNoResultVisibility(f.adapter.getCount() == 0);
        }
    }
}
