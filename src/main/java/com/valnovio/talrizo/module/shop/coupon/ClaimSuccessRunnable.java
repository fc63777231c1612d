/*
 * Runs on the UI thread after a successful claim. It removes the claimed coupon from the
 * fragment's adapter list, refreshes the list and shows a success toast.
 */
package com.valnovio.talrizo.module.shop.coupon;

import com.talrizo.core.util.ViewUtil;

class ClaimSuccessRunnable implements Runnable {
    final ClaimResultCallback callback;

    ClaimSuccessRunnable(ClaimResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Because coupon is typed as Object, this calls List.remove(Object), which drops the first
        // equal element and does nothing if none is present.
        callback.listener.fragment.adapter.coupons.remove(callback.coupon);
        callback.listener.fragment.adapter.notifyDataSetChanged();
        ViewUtil.showToast(callback.listener.fragment.getContext(), "领取成功");
    }
}
