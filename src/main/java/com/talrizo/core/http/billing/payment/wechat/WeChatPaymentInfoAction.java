/*
 * Builds a request on EcRequest to /getWeChatPaymentInfo for one order. It sends order_id and,
 * when the device reports a local IP address, that address as clientIp.
 */
package com.talrizo.core.http.billing.payment.wechat;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.util.DeviceNetworkUtils;

import java.util.Set;

public class WeChatPaymentInfoAction extends EcRequest {

    long orderId;

    public WeChatPaymentInfoAction(Context context, long orderId) {
        super(context);
        this.orderId = orderId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> entries) {
        ActionRequest.addToParames(entries, "order_id", "" + orderId);

		// 要求非空
		String ip = DeviceNetworkUtils.getLocalIpAddress();
		// An address that is null, empty or only spaces skips clientIp, so no blank value reaches
		// the server; order_id is sent either way.
		if (ip != null && ip.trim().length() > 0) {
			ActionRequest.addToParames(entries, "clientIp", DeviceNetworkUtils.getLocalIpAddress());
		}
    }

    @Override
    public String getSubUrl() {
        return "/getWeChatPaymentInfo";
    }
}
