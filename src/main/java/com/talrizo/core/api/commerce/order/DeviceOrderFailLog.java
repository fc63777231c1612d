/*
 * Reports a failed device-order payment to /addDeviceOrderFailLog. It sends the order id and pay
 * way, the checkout's error code and message, a failure type and a description. All six values are
 * always sent.
 */
package com.talrizo.core.api.commerce.order;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class DeviceOrderFailLog extends EcRequest {
    /**
     * 订单id
     */
    private long orderId;

    /**
     * 支付方式
     */
    private int payWay;

    /**
     * 收银台返回错误码
     */
    private String errorCode;

    /**
     * 收银台返回错误消息
     */
    private String errorMessage;

    /**
     * 故障类型
     */
    private int failType;

    /**
     * 故障描述
     */
    private String description;

    public DeviceOrderFailLog(Context context, long orderId, int payWay, String errorCode, String errorMessage, int failType, String description) {
        super(context);
        this.orderId = orderId;
        this.payWay = payWay;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.failType = failType;
        this.description = description;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Each value is string-concatenated, e.g. orderId 42 becomes "42". A null errorCode,
        // errorMessage or description is therefore sent as the literal text "null" rather than
        // being left out.
        ActionRequest.addToParames(params, "order_id", orderId+"");
        ActionRequest.addToParames(params, "pay_way", payWay+"");
        ActionRequest.addToParames(params, "error_code", errorCode+"");
        ActionRequest.addToParames(params, "error_message", errorMessage+"");
        ActionRequest.addToParames(params, "fail_type", failType+"");
        ActionRequest.addToParames(params, "description", description+"");
    }

    @Override
    public String getSubUrl() {
        return "/addDeviceOrderFailLog";
    }
}
