/*
 * Receives one list fragment's ad query result. On success it reports the ads as prepared and
 * posts an AdvApplyTask to the UI thread, then always invokes the optional continuation callback.
 */
package com.valnovio.talrizo.module.infos;

import com.talrizo.core.bean.response.AdvertisementsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.Callback2;
import com.talrizo.core.business.adv.AdvertisementManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

class AdvCallback implements ActionTask.ResultCallback<AdvertisementsResponseBean> {
    final InfosListFragment fragment;
    final boolean refresh;
    final Callback2 callback;

    AdvCallback(InfosListFragment fragment, boolean refresh, Callback2 callback) {
        this.fragment = fragment;
        this.refresh = refresh;
        this.callback = callback;
    }

    @Override
    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, AdvertisementsResponseBean advertisementsResponseBean) {
        if (ResponseBean.isSuccess(advertisementsResponseBean)) {
            AdvertisementManager.getInstance().uploadPrepare(advertisementsResponseBean.getAdvers());
            MainThreadUtil.runOnUiThread(new AdvApplyTask(this, advertisementsResponseBean));
        }
        // Runs on failure too, so the info refresh or load-more chained after the ad query still
        // happens; it may run before the posted task has applied the ads.
        if (callback != null) {
            callback.callback(null);
        }
    }
}
