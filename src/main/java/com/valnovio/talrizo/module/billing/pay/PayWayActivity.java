/*
 * Takes the products to buy as JSON from the extras and lets the user pay for them through Alipay
 * or WeChat. Either pay button logs a click event, asks the server for an order that covers every
 * product id, then fetches payment info for the chosen provider and hands it to that provider's
 * SDK with a weak reference back to this activity. When the provider reports success, the order is
 * recorded in PurchaseInfoCache and programs and TPs are marked purchased. A member purchase also
 * refreshes user state and starts repeated VIP checks. The screen then returns RESULT_OK and,
 * depending on system config, either shows a success prompt or finishes.
 */
package com.valnovio.talrizo.module.billing.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.bean.EventLoggingBean;
import com.talrizo.core.bean.ProductBean;
import com.talrizo.core.bean.response.AlipayPaymentInfoResponseBean;
import com.talrizo.core.bean.response.OrderResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.WeChatPaymentInfoResponseBean;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.business.billing.PurchaseInfoCache;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;
import com.talrizo.core.util.EventLogger;
import com.talrizo.core.util.JsonUtil;
import com.talrizo.core.util.ViewUtil;
import com.talrizo.payment.alipay.PayResult;
import com.talrizo.payment.alipay.PayStarter;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.wxapi.IWeChatApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@BindLayout(R.layout.pay_way_select)
public class PayWayActivity extends BaseActivityPh implements IWeChatApi.PayCallback, PayStarter.PayCallback {

    /**
     * Set from the order response before payment starts and copied into the intent extra
     * "KEY_S_SERIAL_ID"; the finish callbacks read that extra when this field is null.
     */
    Long orderId;
    /**
     * Parsed once in init. Every method except hasMemberProduct loops over it without a null
     * check, relying on init to finish the activity when parsing yields null.
     */
    List<ProductBean> products;

    /**
     * Shows the after-payment prompt and takes the Back press while the prompt is visible; set to
     * null in onDestroy.
     */
    PayPromptView backPressHandler;

    /**
     * Logs a "clickPay" event for the current user, keyed by the first product only, so the list
     * must hold at least one product. The callers pass 1 for Alipay and 2 for WeChat.
     */
    protected void checkStartLogFT(int payWay) {
        final Date now = new Date();

        final EventLoggingBean eventLoggingBean = new EventLoggingBean();
        eventLoggingBean.setUserId(ContextManager.getInstance().getCurrentUser().getId());
        eventLoggingBean.setTime(now);
        eventLoggingBean.setProductId(String.valueOf(products.get(0).getId()));
        eventLoggingBean.setPayWay(payWay);
        eventLoggingBean.setEvent("clickPay");
        EventLogger.logFT(eventLoggingBean);

    }

    /**
     * Each round asks the server for VIP state, and VipCheckCallback schedules the next round
     * through VipRecheckTask with retry minus one while VIP is not valid. Starting from 10, this
     * gives up to ten checks, and the chain stops when the count reaches zero.
     */
    protected void checkVip(final int retry) {
        if (retry <= 0) {
            return;
        }
        ContextManager.getInstance().checkVip(AppManager.getInstance().getAppContext(), new VipCheckCallback(this, retry));
    }

    /**
     * Ids of all products in list order, with duplicates kept; both pay buttons build their order
     * request from this list.
     */
    protected List<Long> getProductsIds() {
        List<Long> list = new ArrayList<Long>();
        for (ProductBean productBean : products) {
            list.add(productBean.getId());
        }
        return list;
    }

    /**
     * Shared by both payment providers after a successful payment. The local purchase state is
     * updated first. The UI steps are then posted to the UI thread, where loading is dismissed and
     * RESULT_OK is set before the prompt is shown or the activity finishes.
     */
    protected void handlePaySuccess() {
        showDefaultLoading();
        PurchaseInfoCache.getInstance().uploadPurcahseState(AppManager.getInstance().getAppContext());
        PaymentManager.getInstance().setProgramPurchased(AppManager.getInstance().getAppContext(), getProgramIds());
        PaymentManager.getInstance().setTpPurchased(AppManager.getInstance().getAppContext(), getTpIds());
        // Only member-category products change user state, so the refresh and VIP polling are
        // skipped when the purchase holds only program or TP products.
        if (hasMemberProduct()) {
            ContextManager.getInstance().updateUserState(AppManager.getInstance().getAppContext(), null);
            checkVip(10);
        }

        MainThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                getActivity().setResult(Activity.RESULT_OK);
                // When the success prompt is shown, the activity finishes later, through
                // onSuccessPromptHidden in the listener set up in init.
                if (!SystemConfigManager.getInstance().isHideAfterPayInfo()) {
                    backPressHandler.showPaySuccess();
                }else{
                    finish();
                }
            }
        });
    }

    /**
     * Returns false for a null product list, and also when any exception is thrown while scanning,
     * since the exception is swallowed.
     */
    protected boolean hasMemberProduct() {
        try {
            List<ProductBean> productBeanList = this.products;
            if (productBeanList != null) {
                for (ProductBean productBean : productBeanList) {
                    if (productBean.getCategoryId() == ProductBean.CATEGORY_ID_MEMBER) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Program ids of program-category products only; these are also the ids passed to
     * addPurchaseInfo on success.
     */
    protected List<Integer> getProgramIds() {
        List<Integer> list = new ArrayList<Integer>();
        for (ProductBean productBean : products) {
            if (productBean.getCategoryId() == ProductBean.CATEGORY_ID_PROGRAM) {
                list.add(productBean.getProgramId());
            }
        }
        return list;
    }

    /**
     * Collects getProgramId of the products in the TPS category, for setTpPurchased.
     */
    protected List<Integer> getTpIds() {
        List<Integer> list = new ArrayList<Integer>();
        for (ProductBean productBean : products) {
            if (productBean.getCategoryId() == ProductBean.CATEGORY_ID_TPS) {
                list.add(productBean.getProgramId());
            }
        }
        return list;
    }

    @Override
    protected void init(Bundle extras) {
        // The extra holds a JSON array of ProductBean. A null parse result ends the screen at
        // once, before the prompt is created.
        String jsonString = extras.getString("KEY_O_PRODUCTS");
        products = JsonUtil.fromJsonStringToList(jsonString, ProductBean.class);
        if (products == null) {
            finish();
            return;
        }
        // Hiding the success prompt closes the activity; hiding the failure prompt leaves the user
        // on this screen.
        backPressHandler = new PayPromptView(this.getView(), new PayPromptView.PayPromptListener() {
            @Override
            public void onSuccessPromptHidden() {
                finish();
            }

            @Override
            public void onFailPromptHidden() {
            }
        });
    }

    /**
     * Makes two chained server calls under one loading indicator: the order request, then the
     * Alipay payment info for the returned order id. Every branch dismisses the loading once, and
     * any failed response shows a network error instead of launching the SDK.
     */
    public void onAlipayClicked(View view) {
        checkStartLogFT(1);
        showDefaultLoading();
        PaymentManager.getInstance().requestOrderId(getContext(), getProductsIds(), this.getPayContext(), new ActionTask.ResultCallback<OrderResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, OrderResponseBean responseBean) {
                if (ResponseBean.isSuccess(responseBean)) {
                    orderId = responseBean.getOrder().getId();
                    PayWayActivity.this.getIntent().putExtra("KEY_S_SERIAL_ID", orderId);
                    PaymentManager.getInstance().requestAlipayPaymentInfo(getContext(), responseBean.getOrder().getId(), new ActionTask.ResultCallback<AlipayPaymentInfoResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, AlipayPaymentInfoResponseBean responseBean) {
                            dismissLoading();
                            if (ResponseBean.isSuccess(responseBean)) {
                                // The SDK gets only a weak reference to this activity, so a
                                // pending payment does not keep the activity from being garbage
                                // collected.
                                PayStarter.startPay(getActivity(), responseBean.getPayInfo(), new WeakReference<PayStarter.PayCallback>(PayWayActivity.this));
                            } else {
                                ViewUtil.showNetworkError(getContext(), responseBean);
                            }
                        }
                    });
                } else {
                    dismissLoading();
                    ViewUtil.showNetworkError(getContext(), responseBean);
                }
            }
        });
    }

    @Override
    public void onAlipayFinished(PayResult payResult) {
        // Success records the order with payment type 1 and completes the purchase. A pending
        // status only shows a toast, and any other status is ignored with no feedback.
        if (PayResult.isStatusSuccess(payResult)) {
            if (orderId == null) {
                // The extra defaults to -1 when absent. In that case the cache entry is skipped,
                // but handlePaySuccess still runs.
                orderId = this.getIntent().getLongExtra("KEY_S_SERIAL_ID", -1);
            }
            if (orderId != -1) {
                PurchaseInfoCache.getInstance().addPurchaseInfo(AppManager.getInstance().getAppContext(), orderId, this.getProgramIds(), 1);
            }
            handlePaySuccess();
        } else if (PayResult.isStatusPending(payResult)) {
            ViewUtil.showToast(getContext(), "等待支付完成");
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible prompt; the screen is left only when no prompt is showing.
        if (backPressHandler.dismissIfShowing()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        backPressHandler = null;
    }

    @Override
    public void onWeChatPayFinish(boolean b, int errCode) {
        // A true b means the WeChat payment succeeded. The flow matches onAlipayFinished but
        // records payment type 2, and a false result does nothing.
        if (b) {
            if (orderId == null) {
                orderId = this.getIntent().getLongExtra("KEY_S_SERIAL_ID", -1);
            }
            if (orderId != -1) {
                PurchaseInfoCache.getInstance().addPurchaseInfo(AppManager.getInstance().getAppContext(), orderId, this.getProgramIds(), 2);
            }
            handlePaySuccess();
        }
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    /**
     * Same two-step flow as onAlipayClicked, but it fetches WeChat payment info and calls the SDK
     * with the application context rather than the activity.
     */
    public void onWechatClicked(View view) {
        checkStartLogFT(2);

        showDefaultLoading();
        PaymentManager.getInstance().requestOrderId(getContext(), getProductsIds(), this.getPayContext(), new ActionTask.ResultCallback<OrderResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, OrderResponseBean responseBean) {
                if (ResponseBean.isSuccess(responseBean)) {
                    orderId = responseBean.getOrder().getId();
                    PayWayActivity.this.getIntent().putExtra("KEY_S_SERIAL_ID", orderId);
                    PaymentManager.getInstance().requestWeChatPaymentInfo(getContext(), responseBean.getOrder().getId(), new ActionTask.ResultCallback<WeChatPaymentInfoResponseBean>() {
                        @Override
                        public void actionFinished(ActionRequest request, ActionResponse response, WeChatPaymentInfoResponseBean responseBean) {
                            dismissLoading();
                            if (ResponseBean.isSuccess(responseBean)) {
                                IWeChatApi.getPayInstance().pay(AppManager.getInstance().getAppContext(), responseBean.getPaynfo(), new WeakReference<IWeChatApi.PayCallback>(PayWayActivity.this));
                            } else {
                                ViewUtil.showNetworkError(getContext(), responseBean);
                            }
                        }
                    });
                } else {
                    dismissLoading();
                    ViewUtil.showNetworkError(getContext(), responseBean);
                }
            }
        });
    }

}
