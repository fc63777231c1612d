/*
 * Hosts one ShopCouponFragment filtered to prepared coupons, which a click claims, inside the
 * content container. Its reloadUi is empty; the fragment refreshes its own list.
 */
package com.valnovio.talrizo.module.shop.coupon;

import android.os.Bundle;

import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class ShopCouponPreparedActivity extends BaseActivityPh {

    @Override
    protected void init(Bundle arg0) {
        setContentView(R.layout.coupon_prepared);

        // commitAllowingStateLoss lets the replace proceed even if state was already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, ShopCouponFragment.buildFragment(ShopCouponFragment.TYPE_PREPARED))
                .commitAllowingStateLoss();
    }

    @Override
    protected void reloadUi(ModelNotifier key) {
    }
}
