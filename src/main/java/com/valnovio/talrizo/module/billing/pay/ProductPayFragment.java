/*
 * Shows the purchase card for one program product, parsed from the "KEY_O_PRODUCT" argument. The
 * card has a title and subtitle built from the product's usage period, the current price with the
 * original price struck through when it is higher, a limited-offer marker and an optional
 * promotion text. Tapping pay passes the product to the hosting activity if that activity
 * implements ProductPayListener. The customer-service entry requires login, and config can hide it
 * in reloadUi.
 */
package com.valnovio.talrizo.module.billing.pay;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.ProductBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.common.SystemConfigManager;
import com.talrizo.core.util.FormatUtil;
import com.talrizo.core.util.JsonUtil;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.app.BaseFragmentPh;
import com.valnovio.talrizo.module.FlowUtil;

import java.math.BigDecimal;

@BindLayout(R.layout.program_pay_detail_program)
public class ProductPayFragment extends BaseFragmentPh {

    ProductBean product;

    @Override
    protected void reloadUi(ModelNotifier notifier) {
        // Runs on each reload, so a change to isHideIm4Member shows or hides the entry without
        // rebuilding the card.
        customServices.setVisibility(SystemConfigManager.getInstance().isHideIm4Member() ? View.GONE : View.VISIBLE);
    }

    @BindView(R.id.customServices)
    View customServices;
    @BindView(R.id.productTitle)
    TextView productTitle;
    @BindView(R.id.productSubTitle)
    TextView productSubTitle;

    @Override
    protected void init(Bundle extras) {

        String jsonString = extras.getString("KEY_O_PRODUCT");
        this.product = JsonUtil.fromJsonString(jsonString, ProductBean.class);
        // A missing or unparsable product leaves the layout's default views in place and skips
        // reloadUiIfReady.
        if (this.product == null) {
            return;
        }

        // Both lines use the same period, formatted from the product's month and day counts.
        productTitle.setText("购买该训练计划" + (FormatUtil.formatPayTime(product.getAddTpTimeMonth(), product.getAddTpTimeDay())) + "使用期");
        productSubTitle.setText("一次购买，" + (FormatUtil.formatPayTime(product.getAddTpTimeMonth(), product.getAddTpTimeDay())) + "内随意训练");

        BigDecimal orig = this.product.getPrice();
        // The shown price comes from ProductBean.getPriceFixed, while getPrice is used as the
        // original price.
        BigDecimal now = ProductBean.getPriceFixed(this.product);

        TextView priceNow = (TextView) findViewById(R.id.priceNow);
        final TextView priceOrig = (TextView) findViewById(R.id.priceOrig);
        View limitIndicator = findViewById(R.id.limitIndicator);
        final View payButton = findViewById(R.id.payButton);

        limitIndicator.setVisibility(ProductBean.isLimit(this.product) ? View.VISIBLE : View.GONE);

        priceNow.setText("¥" + FormatUtil.formatPrice(now));
        priceOrig.setText("¥" + FormatUtil.formatPrice(orig));
        // The original price shows only when it is strictly higher: 30 against 20 shows it, 20
        // against 20 hides it, and a null on either side hides it.
        priceOrig.setVisibility(orig != null && now != null && orig.compareTo(now) > 0 ? View.VISIBLE : View.GONE);
        // setPaintFlags replaces the whole flag set, leaving only strike-through.
        priceOrig.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // If the host does not implement the listener, the button does nothing.
                if (activity instanceof ProductPayListener) {
                    ((ProductPayListener) activity).onProgromPay(product);
                }
            }
        });

        final TextView productDesc = (TextView) findViewById(R.id.productDesc);
        productDesc.setVisibility(View.GONE);
        // The promotion text appears only when both prices exist and the description is not blank
        // after trimming.
        if (orig != null && now != null) {
            String desc = product != null ? product.getPromotionDesc() : null;
            if (desc != null && desc.trim().length() > 0) {
                productDesc.setVisibility(View.VISIBLE);
                productDesc.setText(desc);
            }
        }

        findViewById(R.id.customServices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to login instead of to customer services.
                if (!ContextManager.getInstance().isLoggedIn()) {
                    FlowUtil.startLogin(asHost(), null, 0);
                    return;
                }

                FlowUtil.startCustomServices(asHost(), null, "http://service.example", "会员购买页", "会员购买页", SystemConfigManager.getInstance().getVipIMGroupId(), 0L);
            }
        });

        this.reloadUiIfReady();
    }

    public interface ProductPayListener {
        void onProgromPay(ProductBean product);
    }

}
