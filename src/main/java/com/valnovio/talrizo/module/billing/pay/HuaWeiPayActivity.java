/*
 * Runs a Huawei payment for the products passed in the saved state. init creates an order, stores
 * its id in the field and the intent, then fetches Huawei payment info for that order and starts
 * the Huawei pay flow. HuaWeiPay reports back through onPayResult, which records the purchase
 * against the order id and hands off to the success handling. Each network failure hides the
 * loading view and shows a network error.
 */
package com.valnovio.talrizo.module.billing.pay;

import android.os.Bundle;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionTask;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.bean.ProductBean;
import com.talrizo.core.bean.response.HuaWeiPaymentInfoResponseBean;
import com.talrizo.core.bean.response.OrderResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.business.billing.PurchaseInfoCache;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ViewUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.huawei.HuaWeiPay;

import java.lang.ref.WeakReference;

@BindLayout(R.layout.pay_way_huawei)
public class HuaWeiPayActivity extends PayWayActivity implements HuaWeiPay.PayCallback {

    @Override
    public void onPayResult(boolean success) {
        if (!success) {
            finish();
            return;
        }
        // The orderId field can be null while the order id was already saved in the intent, so it
        // is read back from there. -1 means no order was ever created.
        if (orderId == null) {
            orderId = getIntent().getLongExtra("KEY_S_SERIAL_ID", -1);
        }
        // Purchase info is recorded only when an order id exists. It uses the same pay type that
        // the pay click was logged with.
        if (orderId != -1) {
            PurchaseInfoCache.getInstance().addPurchaseInfo(AppManager.getInstance().getAppContext(), orderId, getProgramIds(), 34);
        }
        handlePaySuccess();
    }

    @Override
    protected void init(final Bundle savedInstanceState) {
        // Products arrive as a JSON string in the bundle. When they are missing or cannot be
        // parsed into a list, the activity closes before any order is requested.
        products = JsonUtil.fromJsonStringToList(savedInstanceState.getString("KEY_O_PRODUCTS"), ProductBean.class);
        if (products == null) {
            finish();
            return;
        }
        // Hiding the success prompt closes the activity. Hiding the failure prompt leaves the
        // activity open.
        backPressHandler = new PayPromptView(getView(), new PayPromptView.PayPromptListener() {
            @Override
            public void onSuccessPromptHidden() {
                finish();
            }

            @Override
            public void onFailPromptHidden() {
                // Nothing
            }
        });

        checkStartLogFT(34);
        showLoading();
        // Create the order first, then fetch the Huawei payment info for it
        PaymentManager.getInstance().requestOrderId(HuaWeiPayActivity.this, getProductsIds(), getPayContext(), new ActionTask.ResultCallback<OrderResponseBean>() {
            @Override
            public void actionFinished(ActionRequest action, ActionResponse actionInfo, OrderResponseBean responseBean) {
                if (ResponseBean.isSuccess(responseBean)) {
                    // The order id is kept both in the field and in the intent extra, so
                    // onPayResult can still find it when the field is null.
                    orderId = responseBean.getOrder().getId();
                    getIntent().putExtra("KEY_S_SERIAL_ID", orderId);

                    PaymentManager.getInstance().requestHuaWeiPaymentInfo(HuaWeiPayActivity.this, responseBean.getOrder().getId(), new ActionTask.ResultCallback<HuaWeiPaymentInfoResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest action, ActionResponse actionInfo, HuaWeiPaymentInfoResponseBean responseBean) {
                            // Loading is hidden once the second request returns, whether it
                            // succeeded or not. When only this payment-info step fails, the error
                            // is shown but the activity stays open, unlike the failed order step
                            // below.
                            hideLoading();
                            if (ResponseBean.isSuccess(responseBean)) {
                                // HuaWeiPay receives only a weak reference, so it does not keep
                                // this activity reachable while the payment runs.
                                HuaWeiPay.startPay(responseBean.getHuaWeiPaymentInfo(), new WeakReference<HuaWeiPay.PayCallback>(HuaWeiPayActivity.this));
                            } else {
                                ViewUtil.showNetworkError(HuaWeiPayActivity.this.getContext(), responseBean);
                            }
                        }
                    });
                } else {
                    hideLoading();
                    ViewUtil.showNetworkError(HuaWeiPayActivity.this.getContext(), responseBean);
                    finish();
                }
            }
        });
    }

    @Override
    protected void reloadUi(ModelNotifier event) {

    }

}
