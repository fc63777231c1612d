/*
 * Takes a redemption code typed by the user and sends it through PaymentManager. A flag read in
 * init chooses between the shop-code request and the general-code request. A loading indicator is
 * shown before each request and dismissed first thing in its callback. On success the VIP and user
 * state are refreshed and an alert is shown whose confirm button closes the screen; on failure a
 * network error is shown and the screen stays open.
 */
package com.valnovio.talrizo.module.exchangecode;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.RedeemResultBean;
import com.talrizo.core.bean.response.RedeemResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.billing.PaymentManager;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.util.ProtocolUrlHandler;
import com.valnovio.talrizo.util.ViewUtil;

public class ExchangeCodeActivity extends BaseActivityPh {

    /**
     * Chooses the redeem request in onExchangeClicked; true sends the code as a shop code.
     */
    boolean shopRedeem = false;

    /**
     * The code is trimmed, so "  AB12 " is sent as "AB12".
     */
    private String getInputCode() {
        EditText ed = (EditText) findViewById(R.id.editText);
        return ed.getText().toString().trim();
    }

    private void refreshUserState() {
        // Both refreshes start with null callbacks, so the code does not wait for them or look at
        // their results.
        ContextManager.getInstance().checkVip(getContext(), null);
        ContextManager.getInstance().updateUserState(getContext(), null);
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The bundle passed to init is read directly, so it must be non-null here; a missing key
        // means the general redeem path.
        this.shopRedeem = savedInstanceState.getBoolean("KEY_B_IS_SHOP_REDEEM", false);
        setContentView(R.layout.exchange_code);

        final View exchangeButton = findViewById(R.id.exchangeButton);
        final EditText editText = (EditText) findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the untrimmed text, so input made only of spaces enables the button even
                // though getInputCode would send an empty string.
                exchangeButton.setEnabled(editText.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void onExchangeClicked(View v) {
        if (shopRedeem) {
            showDefaultLoading();
            // Shop path: the code is submitted as a shop redemption.
            PaymentManager.getInstance().requestRedeemShopCode(getContext(), getInputCode(), new ActionTask.ResultCallback<RedeemResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, final RedeemResponseBean result) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(result)) {
                        refreshUserState();

                        // A successful shop redemption can change the user's coupons, so the
                        // coupon cache is queried again with no callback.
                        ShopCacheManager.getInstance().queryAllCoupon(getContext(), null);

                        // Shows the server's top-level message; tapping the confirm button closes
                        // the activity.
                        ViewUtil.showAlert(getHostInterface(), result.getMessage(), "完成", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ExchangeCodeActivity.this.finish();
                                return;
                            }
                        });
                        return;
                    } else {
                        // A failed or missing result is passed to the shared network error
                        // display, and the screen stays open so the code can be edited.
                        com.talrizo.core.util.ViewUtil.showNetworkError(ExchangeCodeActivity.this.getContext(), result);
                    }
                }
            });
        } else {
            showDefaultLoading();
            // General path: the response may carry a redeem result with its own message and link.
            PaymentManager.getInstance().requestRedeemCode(getContext(), getInputCode(), new ActionTask.ResultCallback<RedeemResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, final RedeemResponseBean result) {
                    dismissLoading();
                    if (ResponseBean.isSuccess(result)) {
                        refreshUserState();
                        final RedeemResultBean redeemResultBean = result.getRedeemResult();
                        // Falls back to the top-level message unless the redeem result has both a
                        // message and an rfUrl; if either is null, no link is followed.
                        if (redeemResultBean == null || redeemResultBean.getMessage() == null || redeemResultBean.getRfUrl() == null) {
                            ViewUtil.showAlert(getHostInterface(), result.getMessage(), "完成", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    return;
                                }
                            });
                        } else {
                            ViewUtil.showAlert(getHostInterface(), redeemResultBean.getMessage(), "完成", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The link is handed to ProtocolUrlHandler before finish, so
                                    // it is opened from this activity while it still exists.
                                    ProtocolUrlHandler.parseUrl(getActivity(), redeemResultBean.getRfUrl());
                                    finish();
                                    return;
                                }
                            });
                        }
                        return;
                    } else {
                        // Same failure handling as the shop path.
                        com.talrizo.core.util.ViewUtil.showNetworkError(ExchangeCodeActivity.this.getContext(), result);
                    }
                }
            });
        }
    }
}
