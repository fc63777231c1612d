/*
 * Builds the "/finishPayVerifyWithDevice" request from an order id, an amount and transaction
 * details. The order id is always sent as device_order_id, and the other three values are sent
 * only when present.
 */
package com.talrizo.core.payment;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.math.BigDecimal;
import java.util.Set;

public class FinishPayVerifyWithDeviceAction extends EcRequest {

    long orderId;
    BigDecimal payMoney;
    String transactionAccount;
    String transactionNo;

    public FinishPayVerifyWithDeviceAction(Context context, long orderId, BigDecimal payMoney, String transactionAccount, String transactionNo) {
        super(context);
        this.orderId = orderId;
        this.payMoney = payMoney;
        this.transactionAccount = transactionAccount;
        this.transactionNo = transactionNo;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {
        ActionRequest.addToParames(entries, "device_order_id", "" + orderId);
        // BigDecimal.toString can use exponent form, so an amount built from "1E+3" is sent as
        // "1E+3", not "1000".
        if (payMoney != null) ActionRequest.addToParames(entries, "pay_money", "" + payMoney.toString());
        // A blank value such as "  " trims to length 0 and is skipped, but a value that is not
        // blank is sent untrimmed.
        if (transactionAccount != null && transactionAccount.trim().length() > 0)
            ActionRequest.addToParames(entries, "t_account", this.transactionAccount);
        if (transactionNo != null && transactionNo.trim().length() > 0)
            ActionRequest.addToParames(entries, "t_no", this.transactionNo);
    }

    @Override
    public String getSubUrl() {
        return "/finishPayVerifyWithDevice";
    }
}
