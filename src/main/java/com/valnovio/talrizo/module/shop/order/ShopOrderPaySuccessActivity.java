/*
 * Shows a payment-success message with the order total. The order is read from the shop cache by
 * serial id and queried from the server when the cached copy is missing or has no actual amount.
 * Once an order is known, back navigation opens its detail screen instead.
 */
package com.valnovio.talrizo.module.shop.order;

import android.os.Bundle;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopOrder;
import com.talrizo.core.bean.shop.response.ShopOrderResponseBean;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

public class ShopOrderPaySuccessActivity extends BaseActivityPh {
    ShopOrder order;

    @Override
    protected void init(Bundle savedInstanceState) {
        final String orderSerialId = savedInstanceState.getString("KEY_S_SERIAL_ID");
        // A missing, empty or whitespace-only id closes the screen before any layout is set.
        if (orderSerialId == null || orderSerialId.trim().length() == 0) {
            finish();
            return;
        }
        setContentView(R.layout.shop_pay_success);

        order = ShopCacheManager.getInstance().getCachedOrder(orderSerialId);
        // A cached order without an actual amount counts as incomplete. After a successful query
        // the order is read from the cache again rather than taken from responseBean, and a failed
        // query leaves the text as it is.
        if (order == null || order.getActualAmount() == null) {
            ShopCacheManager.getInstance().queryOrder(getContext(), orderSerialId, new ActionTask.ResultCallback<ShopOrderResponseBean>() {
                @Override
                public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ShopOrderResponseBean responseBean) {
                    if (ResponseBean.isSuccess(responseBean)) {
                        order = ShopCacheManager.getInstance().getCachedOrder(orderSerialId);
                        reloadUiNow();
                    }
                }
            });
        }
        // Draws at once, with no amount while the order is still null; the query callback redraws
        // later.
        reloadUiNow();
    }

    @Override
    public void onBackPressed() {
        // With a known order, back opens its detail screen and closes this one; otherwise normal
        // back handling runs.
        if (order != null) {
            FlowUtil.startShopOrderDetail(getHostInterface(), order.getSerialId());
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        TextView tv = (TextView) findViewById(R.id.textView);
        // Shows getTotal, not the actual amount checked in init, and leaves the amount empty when
        // it is unknown.
        tv.setText("已付款成功 ¥" + (order != null && order.getTotal() != null ? order.getTotal().toString() : ""));
    }
}
