/*
 * Builds a request on EcRequest to /getAlipayWebQrPaymentInfoWithDeviceOrder for one order, with
 * an optional price, subject and width in pixels. The constructor only stores these values, and
 * prepareParams turns each non-null one into a string parameter.
 */
package com.talrizo.core.http.billing.payment.alipay;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.math.BigDecimal;
import java.util.Set;

public class AlipayWebQrPaymentInfoAction extends EcRequest {

    long orderId;
    BigDecimal price;
    String subject;
    Integer widthPx;
    public AlipayWebQrPaymentInfoAction(Context context, long orderId, BigDecimal price, String subject, Integer widthPx) {
        super(context);
        this.orderId = orderId;
        this.widthPx = widthPx;
        this.subject = subject;
        this.price = price;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {
        // The id goes out as device_order_id, not as order_id like the other payment-info requests
        // here.
        ActionRequest.addToParames(entries, "device_order_id", "" + orderId);
        // Each optional value is concatenated into its string form and dropped when null. For
        // example, a BigDecimal of 12.50 gives "12.50" and a width of 300 gives "300".
        if(price != null) ActionRequest.addToParames(entries, "price", "" + price);
        if(subject != null) ActionRequest.addToParames(entries, "subject", "" + subject);
        if(widthPx != null) ActionRequest.addToParames(entries, "width_px", "" + widthPx);
    }

    @Override
    public String getSubUrl() {
        return "/getAlipayWebQrPaymentInfoWithDeviceOrder";
    }
}
