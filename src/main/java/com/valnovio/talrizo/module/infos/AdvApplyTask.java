/*
 * Applies a successful ad response to the list fragment's adapter on the UI thread: on refresh it
 * first prunes invalid ads, then sets placement config and appends the new ads.
 */
package com.valnovio.talrizo.module.infos;

import com.talrizo.core.bean.response.AdvertisementsResponseBean;

class AdvApplyTask implements Runnable {
    final AdvCallback advCallback;
    final AdvertisementsResponseBean bean;

    AdvApplyTask(AdvCallback advCallback, AdvertisementsResponseBean bean) {
        this.advCallback = advCallback;
        this.bean = bean;
    }

    @Override
    public void run() {
        if (advCallback.refresh) {
            advCallback.fragment.adapter.clearInvalidAdvs();
        }

        // setAdvConfig rebuilds rows, which also drops ads pruned just above; addAdvs then
        // rebuilds again with the new ads.
        advCallback.fragment.adapter.setAdvConfig(bean.getStartIndex(), bean.getInterval());
        advCallback.fragment.adapter.addAdvs(bean.getAdvers());

    }
}
