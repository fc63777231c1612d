/*
 * Creates a device order at /orderWithDevice on the commerce service. It sends the product id and
 * pay way, plus source attribution taken from the pay context.
 */
package com.talrizo.core.api.commerce.order;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.data.PayContext;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class DeviceOrderCreate extends EcRequest {

	Integer productId;
	Integer payWay;
	PayContext payContext;

	public DeviceOrderCreate(Context context, PayContext payContext, Integer productId, Integer payWay) {
		super(context);
		this.payContext = payContext;
		this.productId = productId;
		this.payWay = payWay;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// Null ids are omitted, so the server then sees no product_id or pay_way key at all.
		if (productId != null) {
			ActionRequest.addToParames(params, "product_id", "" + productId);
		}
		if (payWay != null) {
			ActionRequest.addToParames(params, "pay_way", "" + payWay);
		}

		// A from type of 0 means no source is sent. from_id goes out only together with a non-zero
		// from type, never on its own.
		if (payContext != null && payContext.getFromType()!=0) {
			ActionRequest.addToParames(params, "from", "" + payContext.getFromType());
			if (payContext.getFromId() != null) {
				ActionRequest.addToParames(params, "from_id", "" + payContext.getFromId());
			}
		}

	}
	
	@Override
	public String getSubUrl() {
		return "/orderWithDevice";
	}

}
