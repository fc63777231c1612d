/*
 * Asks the shop cache manager for third-party pay data for the activity's current order, using the
 * pay way selected at run time. It does nothing until the activity holds a non-blank orderId.
 */
package com.valnovio.talrizo.module.shop.order;

import com.talrizo.core.business.shop.ShopCacheManager;

class PayOrderRunnable implements Runnable {
    final ShopOrderCreateActivity activity;

    PayOrderRunnable(ShopOrderCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.orderId == null || activity.orderId.trim().length() <= 0) {
            return;
        }
        String payWay = activity.payType.getCode();
        ShopCacheManager.getInstance().requestPayOrder(activity.getContext(), activity.orderId, payWay, new PayOrderCallback(this, payWay));
    }
}
