/*
 * Lets the user pick exchange or return for one order entry, identified by a serial id and an
 * entry id, and closes itself if either is missing. On creation it finds the order in the shop
 * cache, or asks for it when it is not cached, then shows an after-sale-expired notice over the
 * screen for completed or canceled orders. Each button opens the detail flow with a flag for the
 * chosen kind and then finishes.
 */
package com.valnovio.talrizo.module.shop.service;

import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.shop.ShopOrder;
import com.talrizo.core.bean.shop.response.ShopOrderResponseBean;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;
import com.valnovio.talrizo.module.FlowUtil;

public class ShopExchangeRefundActivity extends BaseActivityPh {
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.shop_exchange_refund);

        final String serialId = savedInstanceState.getString("KEY_S_ORDER_SERIALID");
        if (serialId == null) {
            finish();
            return;
        }
        // -1 marks a missing entry id, so an entry id of -1 also closes the screen.
        long orderId = savedInstanceState.getLong("KEY_L_ORDER_ENTRY_ID", -1);
        if (orderId == -1) {
            finish();
            return;
        }
        // A cache hit runs the status check at once; a miss runs it only after a successful query.
        ShopOrder order = ShopCacheManager.getInstance().getCachedOrder(serialId);
        // Shows the "after-sale period expired" notice for finished or canceled orders
        final Runnable runnable = new Runnable() {
            public void run() {
                // Re-reads the cache instead of using the outer order, which is null on the query
                // path; if the cache is still empty, nothing is shown.
                ShopOrder order = ShopCacheManager.getInstance().getCachedOrder(serialId);
                if (order != null && ("Completed".equals(order.getStatus()) || "Canceled".equals(order.getStatus()))) {
                    setNoResultVisibility(true);
                    setNoResultText("您已错过了申请售后的时间(交易完成" + SystemConfigManager.getInstance().getShopServiceExpireDuration() + "天内)");
                }
            }
        };
        if (order == null) {
            ShopCacheManager.getInstance().queryOrder(this, serialId, new ActionTask.ResultCallback<ShopOrderResponseBean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, ShopOrderResponseBean responseBean) {
                    // On failure the check is skipped and the choice buttons stay usable.
                    if (ResponseBean.isSuccess(responseBean)) {
                        runnable.run();
                    }
                }
            });
        } else {
            runnable.run();
        }
    }

    public void onExchangeClicked(View v) {
        // true selects exchange; the entry id falls back to -1 when the extra is absent.
        FlowUtil.startShopExchangeRefundDetail(getHostInterface(), getIntent().getStringExtra("KEY_S_ORDER_SERIALID"), getIntent().getLongExtra("KEY_L_ORDER_ENTRY_ID", -1), true);
        finish();
    }

    public void onReturnClicked(View v) {
        // false selects return.
        FlowUtil.startShopExchangeRefundDetail(getHostInterface(), getIntent().getStringExtra("KEY_S_ORDER_SERIALID"), getIntent().getLongExtra("KEY_L_ORDER_ENTRY_ID", -1), false);
        finish();
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }
}
