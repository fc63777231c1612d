/*
 * Receives the result of the third-party pay request started by PayOrderRunnable. The loading
 * indicator is dismissed first. A successful response hands its pay string to StartPayRunnable on
 * the UI thread, and a failed one shows the activity's network error.
 */
package com.valnovio.talrizo.module.shop.order;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.response.ShopThirdPayResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

class PayOrderCallback implements ActionTask.ResultCallback<ShopThirdPayResponseBean> {
    final PayOrderRunnable payOrderRunnable;
    /**
     * This is the pay way code read from the activity when the request was sent. StartPayRunnable
     * passes it to startPay to choose the payment SDK.
     */
    final String payWay;

    public PayOrderCallback(PayOrderRunnable payOrderRunnable, String payWay) {
        this.payOrderRunnable = payOrderRunnable;
        this.payWay = payWay;
    }

    @Override
    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ShopThirdPayResponseBean responseBean) {
        payOrderRunnable.activity.dismissLoading();
        if (ResponseBean.isSuccess(responseBean)) {
            MainThreadUtil.runOnUiThread(new StartPayRunnable(this, responseBean));
        } else {
            payOrderRunnable.activity.showNetworkError(responseBean);
        }
    }
}
