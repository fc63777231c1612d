/*
 * Runs on the UI thread after a successful pay request. It starts the payment SDK through the
 * activity's startPay, passing the pay way captured by the callback and the response's pay string.
 */
package com.valnovio.talrizo.module.shop.order;

import com.talrizo.core.bean.shop.response.ShopThirdPayResponseBean;

class StartPayRunnable implements Runnable {
    final PayOrderCallback payOrderCallback;
    final ShopThirdPayResponseBean bean;

    StartPayRunnable(PayOrderCallback payOrderCallback, ShopThirdPayResponseBean bean) {
        this.payOrderCallback = payOrderCallback;
        this.bean = bean;
    }

    @Override
    public void run() {
        payOrderCallback.payOrderRunnable.activity.startPay(payOrderCallback.payWay, bean.getThirdPayStr());
    }
}
