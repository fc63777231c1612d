/*
 * Lets the user pay for an order through WeChat or Alipay. A button calls handlePay, which asks
 * the shop cache manager for a third-party payment string. ThirdPayCallback clears the loading
 * indicator and, on success, posts startPay to the main thread. startPay hands that string to the
 * Alipay starter, or parses it into a WeChat payment bean for the WeChat API. Each SDK answers
 * through the callback interface this activity implements and gets it only as a WeakReference.
 * Each handled outcome checks the pay status with the server before opening the success or detail
 * screen and closing.
 */
package com.valnovio.talrizo.module.shop.order;

import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.WeChatPaymentInfoBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.response.ShopOrderResponseBean;
import com.talrizo.core.bean.shop.response.ShopThirdPayResponseBean;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.payment.alipay.PayResult;
import com.talrizo.payment.alipay.PayStarter;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;
import com.valnovio.talrizo.wxapi.IWeChatApi;

import java.lang.ref.WeakReference;

public class ShopOrderPayWayActivity extends BaseActivityPh implements PayStarter.PayCallback, IWeChatApi.PayCallback {
    String orderSerialId;

    @Override
    protected void init(Bundle savedInstanceState) {
        orderSerialId = savedInstanceState.getString("KEY_S_SERIAL_ID");
        if (orderSerialId == null || orderSerialId.trim().length() == 0) {
            finish();
            return;
        }
        setContentView(R.layout.pay_way_select);
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    public void onWechatClicked(View view) {
        handlePay("Wechat");
    }

    public void onAlipayClicked(View view) {
        handlePay("Alipay");
    }

    /**
     * The loading indicator shown here is dismissed in ThirdPayCallback whatever the result.
     */
    private void handlePay(String payWay) {
        showDefaultLoading();
        ShopCacheManager.getInstance().requestPayOrder(getContext(), orderSerialId, payWay, new ThirdPayCallback(this, payWay));
    }

    /**
     * Matches the way name without regard to case; any other value does nothing.
     */
    final void startPay(String payWay, String paymentStr) {
        if ("Alipay".equalsIgnoreCase(payWay)) {
            PayStarter.startPay(this, paymentStr, new WeakReference<PayStarter.PayCallback>(this));
        } else if ("Wechat".equalsIgnoreCase(payWay)) {
            // The payment string is expected to be JSON that maps onto WeChatPaymentInfoBean.
            IWeChatApi.getPayInstance().pay(this, JsonUtil.fromJsonString(paymentStr, WeChatPaymentInfoBean.class), new WeakReference<IWeChatApi.PayCallback>(this));
        }
    }

    /**
     * A static nested class with an explicit activity field, so the payment way travels with the
     * request.
     */
    private static class ThirdPayCallback implements ActionTask.ResultCallback<ShopThirdPayResponseBean> {
        final ShopOrderPayWayActivity activity;
        final String payWay;
        ThirdPayCallback(ShopOrderPayWayActivity activity, String payWay) {
            this.activity = activity;
            this.payWay = payWay;
        }
        @Override
        public void actionFinished(ActionRequest req, ActionResponse resp, ShopThirdPayResponseBean respBean) {
            // Dismissed before the result is checked, so the indicator also clears when the
            // request fails.
            activity.dismissLoading();

            if (ResponseBean.isSuccess(respBean)) {
                // Posting to the main thread makes startPay run on the UI thread whichever thread
                // delivers this callback.
                MainThreadUtil.runOnUiThread(new ThirdPayRunnable(ThirdPayCallback.this, respBean));
            } else {
                activity.showNetworkError(respBean);
            }
        }

        private static class ThirdPayRunnable implements Runnable {
            final ThirdPayCallback callback;
            final ShopThirdPayResponseBean bean;
            ThirdPayRunnable(ThirdPayCallback callback, ShopThirdPayResponseBean bean) {
                this.callback = callback;
                this.bean = bean;
            }
            @Override
            public void run() {
                callback.activity.startPay(callback.payWay, bean.getThirdPayStr());
            }
        }
    }

    /**
     * Success leads to the success screen and pending leads to the order detail, each after a
     * status check. Other results are ignored and the activity stays open. Exceptions thrown here
     * are swallowed.
     */
    @Override
    public void onAlipayFinished(PayResult payResult) {
        try {
            if (PayResult.isStatusSuccess(payResult)) {
                showDefaultLoading();
                ShopCacheManager.getInstance().requestCheckOrderPayStatus(getContext(), orderSerialId, new ActionTask.ResultCallback<ShopOrderResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest req, ActionResponse resp, ShopOrderResponseBean respBean) {
                        dismissLoading();
                        // Opens the success screen without reading the status-check response.
                        FlowUtil.startShopPaySuccess(getHostInterface(), orderSerialId);
                        finish();
                    }
                });
            } else if (PayResult.isStatusPending(payResult)) {
                showDefaultLoading();
                ShopCacheManager.getInstance().requestCheckOrderPayStatus(getContext(), orderSerialId, new ActionTask.ResultCallback<ShopOrderResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest req, ActionResponse resp, ShopOrderResponseBean respBean) {
                        dismissLoading();
                        try {
                            FlowUtil.startShopOrderDetail(getHostInterface(), orderSerialId);
                        } catch (Exception e) {

                        }
                        finish();
                    }
                });
            }
        } catch (Exception e) {}
    }

    @Override
    public void onWeChatPayFinish(boolean success, int resultCode) {
        // Only success is handled; a failed WeChat payment leaves this screen open with nothing
        // else done.
        if (success) {
            try {
                showDefaultLoading();
                ShopCacheManager.getInstance().requestCheckOrderPayStatus(getContext(), orderSerialId, new ActionTask.ResultCallback<ShopOrderResponseBean>() {
                    @Override
                    public void actionFinished(ActionRequest req, ActionResponse resp, ShopOrderResponseBean respBean) {
                        dismissLoading();
                        try {
                            // As with Alipay, the status-check response is not read before the
                            // success screen opens.
                            FlowUtil.startShopPaySuccess(getHostInterface(), orderSerialId);
                        } catch (Exception e) {}
                        finish();
                    }
                });
            } catch (Exception e) {}
        }
    }
}
