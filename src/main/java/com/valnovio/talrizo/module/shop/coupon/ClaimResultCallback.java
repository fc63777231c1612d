/*
 * Handles the reply to a coupon-claim request that CouponItemClickListener starts. Whatever the
 * outcome, it first dismisses the activity loading indicator. On success it posts a
 * ClaimSuccessRunnable to the UI thread, which drops the claimed coupon from the list. On failure
 * it hands the response to the fragment's network-error display.
 */
package com.valnovio.talrizo.module.shop.coupon;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.thread.MainThreadUtil;

class ClaimResultCallback implements ActionTask.ResultCallback<ResponseBean> {
    final CouponItemClickListener listener;
    /**
     * This is the very row object from the click. It is typed as Object so that the later removal
     * matches it by equality rather than treating it as an index.
     */
    final Object coupon;

    ClaimResultCallback(CouponItemClickListener listener, Object coupon) {
        this.listener = listener;
        this.coupon = coupon;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean responseBean) {
        listener.fragment.dismissActivityLoading();
        if (ResponseBean.isSuccess(responseBean)) {
            MainThreadUtil.runOnUiThread(new ClaimSuccessRunnable(this));
        } else {
            listener.fragment.showNetworkError(responseBean);
        }
    }
}
