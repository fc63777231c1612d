/*
 * Shows a payment-failed screen for an order whose serial id arrives as a long under
 * KEY_S_SERIAL_ID; both the cancel and pay buttons just close it.
 */
package com.valnovio.talrizo.module.shop.order;

import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.ModelNotifier;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseActivityPh;

public class ShopOrderPayFailActivity extends BaseActivityPh {
    long orderSerialId;

    @Override
    protected void init(Bundle savedInstanceState) {
        // -1 is the default that marks a missing id, and the activity closes before any layout is
        // set.
        orderSerialId = savedInstanceState.getLong("KEY_S_SERIAL_ID", -1);
        if (orderSerialId == -1) {
            finish();
            return;
        }
        setContentView(R.layout.shop_pay_fail);
    }

    @Override
    protected void reloadUi(ModelNotifier notifier) {

    }

    public void onCancelClicked(View view) {
        finish();
    }

    public void onPayClicked(View view) {
        finish();
    }
}
