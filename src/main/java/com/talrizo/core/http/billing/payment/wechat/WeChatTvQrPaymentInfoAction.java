/*
 * Builds a request on EcRequest to /getWeChatTvQrPaymentInfo_Platform for one order, with an
 * optional price and subject. The constructor stores the values, and prepareParams sends each
 * non-null one as a string.
 */
package com.talrizo.core.http.billing.payment.wechat;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.math.BigDecimal;
import java.util.Set;

public class WeChatTvQrPaymentInfoAction extends EcRequest {

    long orderId;
    BigDecimal price;
    String subject;

    public WeChatTvQrPaymentInfoAction(Context context, long orderId, BigDecimal price, String subject) {
        super(context);
        this.orderId = orderId;
        this.price = price;
        this.subject = subject;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {
        ActionRequest.addToParames(entries, "order_id", "" + orderId);
        // Null price or subject is left out rather than sent as "null". A BigDecimal price of
        // 30.00 goes out as "30.00".
        if (price != null) ActionRequest.addToParames(entries, "price", "" + price);
        if (subject != null) ActionRequest.addToParames(entries, "subject", "" + subject);
    }

    @Override
    public String getSubUrl() {
        return "/getWeChatTvQrPaymentInfo_Platform";
    }
}
