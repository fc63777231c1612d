/*
 * Builds the "/finishPay" request. The constructor stores one payment's order, way, amount and
 * transaction details with an RSA public key. prepareParams packs these into a PayBillBean,
 * serialises it to JSON, encodes it as UTF-8 and sends the encrypted result as the single "params"
 * entry.
 */
package com.talrizo.core.payment;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.PayBillBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.util.CommonUtils;
import com.talrizo.core.util.JsonUtil;

import java.math.BigDecimal;
import java.util.Set;

public class FinishPayAction extends EcRequest {

    long orderId;
    int payWay;
    String transactionNo;
    String transactionAccount;
    BigDecimal payMoney;
    /**
     * Used only to encrypt the JSON payload; the key itself is never sent.
     */
    String publicKey;

    public FinishPayAction(Context context, String publicKey, long orderId, int payWay, String transactionNo, String transactionAccount, BigDecimal payMoney) {
        super(context);
        this.publicKey = publicKey;
        this.orderId = orderId;
        this.payWay = payWay;
        this.transactionNo = transactionNo;
        this.transactionAccount = transactionAccount;
        this.payMoney = payMoney;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {
        // Any exception in building, serialising or encrypting is swallowed, so a failure leaves
        // the entry set without "params" and no error reaches the caller.
        try {
            PayBillBean payBillBean = new PayBillBean();
            payBillBean.setOrderId(orderId);
            payBillBean.setPayWay(payWay);
            payBillBean.setPayMoney(payMoney);
            payBillBean.setTransactionAccount(transactionAccount);
            payBillBean.setTransactionNo(transactionNo);
            String jsonString = JsonUtil.toJsonString(payBillBean);
            byte[] bytes = jsonString.getBytes("utf-8");
            // The "" + prefix turns the encryption result into a string, so a null result would be
            // sent as the text "null".
            ActionRequest.addToParames(entries, "params", "" + CommonUtils.rsaEncrypt(publicKey, bytes, true));
        } catch (Exception e) {
        }
    }

    @Override
    public String getSubUrl() {
        return "/finishPay";
    }
}
