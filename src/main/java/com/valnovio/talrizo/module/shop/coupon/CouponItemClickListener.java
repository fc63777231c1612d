/*
 * Handles clicks on coupon rows and ignores any data that is not a ShopCoupon. Clicking a prepared
 * coupon shows a loading indicator and sends a claim request whose reply goes to
 * ClaimResultCallback. Clicking any other coupon marks it in the cache as about to be used and
 * opens its link through the protocol URL handler.
 */
package com.valnovio.talrizo.module.shop.coupon;

import android.view.View;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.shop.ShopCoupon;
import com.talrizo.core.business.shop.ShopCacheManager;
import com.talrizo.core.ui.OnItemClickListener;
import com.valnovio.talrizo.util.ProtocolUrlHandler;

class CouponItemClickListener implements OnItemClickListener {
    final ShopCouponFragment fragment;

    CouponItemClickListener(ShopCouponFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClicked(int position, Object data, View clickView) {
        if (data instanceof ShopCoupon) {
            ShopCoupon coupon = (ShopCoupon) data;
            if (ShopCoupon.isPrepared(coupon)) {
                fragment.showActivityLoading();
                // The same data object is passed along so that a successful claim can remove
                // exactly this row from the adapter.
                ShopCacheManager.getInstance().requestActiveCoupon(fragment.getContext(), coupon, new ClaimResultCallback(this, data));
            } else {
                ShopCacheManager.getInstance().setCouponPrepareToUse(coupon);
                // The cast requires the fragment to be hosted by a BaseActivity.
                ProtocolUrlHandler.parseUrl((BaseActivity) fragment.getActivity(), coupon.getLink());
            }
        }
    }
}
