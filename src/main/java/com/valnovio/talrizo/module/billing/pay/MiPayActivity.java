/*
 * Takes the user through a payment in MiUniHelper's flow. init reads the product list and starts
 * the SDK login, and the login callback binds the SDK account to the current user when needed
 * before calling startMiPay. startMiPay chains two server requests, one for an order and one for
 * that order's payment info, then hands the trade number and fee to MiUniHelper.miPay. The pay
 * callback records the purchase and calls handlePaySuccess, or closes the activity. The order id
 * is shared through the orderId field and an intent extra.
 */
package com.valnovio.talrizo.module.billing.pay;

import android.os.Bundle;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.bean.ProductBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.MiUniPaymentInfoResponseBean;
import com.talrizo.core.bean.response.OrderResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.login.LoginManager;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.business.billing.PurchaseInfoCache;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.libmiuni.MiUniHelper;
import com.valnovio.talrizo.R;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

@BindLayout(R.layout.pay_way_mi)
public class MiPayActivity extends PayWayActivity implements MiUniHelper.PayCallback, MiUniHelper.LoginCallback {
    /**
     * Wraps the bind request in a loading indicator that is dismissed before the optional callback
     * gets the raw result, success or not.
     */
    public void bindMi(String accountId, String sessionId, final ActionTask.ResultCallback<ResponseBean> callback) {
        showDefaultLoading();
        LoginManager.getInstance().requestBindMi(getContext(), accountId, sessionId, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                dismissLoading();
                if (callback!=null) callback.actionFinished(request, response, result);
            }
        });
    }

    @Override
    protected void init(Bundle bundle) {
        // Without a product list there is nothing to pay for, so the activity closes and returns
        // before the SDK login starts.
        products = JsonUtil.fromJsonStringToList(bundle.getString("KEY_O_PRODUCTS"), ProductBean.class);
        if (products == null) {
            finish();
            return;
        }
        // Hiding the success prompt closes the activity; hiding the failure prompt leaves it open.
        backPressHandler = new PayPromptView(getView(), new PayPromptView.PayPromptListener() {
            @Override
            public void onSuccessPromptHidden() {
                finish();
            }

            @Override
            public void onFailPromptHidden() {
            }
        });

        // The callback is held through a WeakReference, which doesn't by itself keep this activity
        // from being garbage-collected while the SDK holds it.
        MiUniHelper.login(this, true, new WeakReference<MiUniHelper.LoginCallback>(this));
    }

    @Override
    protected void reloadUi(ModelNotifier modelNotifier) {
    }

    public void startMiPay() {
        showDefaultLoading();
        checkStartLogFT(36);

        // Each terminal path of the two chained requests dismisses the loading indicator exactly
        // once. A failed order request closes the activity, while a failed payment-info request
        // only shows an error and keeps it open.
        PaymentManager.getInstance().requestOrderId(getContext(), getProductsIds(), getPayContext(), new ActionTask.ResultCallback<OrderResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, OrderResponseBean result) {
                if (ResponseBean.isSuccess(result)) {
                    orderId = result.getOrder().getId();
                    // Stored in the intent as well, so onMiUniPay can read it back when the field
                    // is null.
                    getIntent().putExtra("KEY_S_SERIAL_ID", orderId);
                    PaymentManager.getInstance().requestMiPaymentInfo(getContext(), result.getOrder().getId(), new ActionTask.ResultCallback<MiUniPaymentInfoResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, MiUniPaymentInfoResponseBean result) {
                            dismissLoading();
                            if (ResponseBean.isSuccess(result)) {
                                Map<String, String> map = new HashMap<>();

                                // The fee is multiplied by 100 and intValue truncates, so 12.345
                                // becomes 1234.5 and then 1234. An empty extras map is passed.
                                MiUniHelper.miPay(getActivity(), result.getOutTradeNo(), result.getFee().multiply(new BigDecimal(100)).intValue(), map, new WeakReference<MiUniHelper.PayCallback>(MiPayActivity.this));
                            } else {
                                ViewUtil.showNetworkError(getContext(), result);
                            }
                        }
                    });
                } else {
                    dismissLoading();
                    ViewUtil.showNetworkError(getContext(), result);
                    finish();
                }
            }
        });
    }

    @Override
    public void onMiUniLogin(boolean b, String accountId, String sessionId, String s1, String s2) {
        // A failed or cancelled SDK login ends the flow.
        if (!b) {
            finish();
            return;
        }
        if (UserBean.isMiBind(ContextManager.getInstance().getCurrentUser())) {
            startMiPay();
        } else {
            // Payment starts once the bind request finishes, whatever its result.
            bindMi(accountId, sessionId, new ActionTask.ResultCallback<ResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                    startMiPay();
                }
            });
        }
    }

    @Override
    public void onMiUniPay(boolean success, String orderId, Map<String, String> map) {
        if (success) {
            // When the field is null, the intent extra is used, with -1 if the extra is absent.
            if (this.orderId==null) this.orderId = getIntent().getLongExtra("KEY_S_SERIAL_ID", -1);
            // -1 means no order id is known: nothing is recorded, but handlePaySuccess still runs.
            if (this.orderId!=-1) {
                PurchaseInfoCache.getInstance().addPurchaseInfo(AppManager.getInstance().getAppContext(), this.orderId, getProgramIds(), 36);
            }
            handlePaySuccess();
        } else {
            finish();
        }
    }
}
