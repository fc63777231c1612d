/*
 * Redeems a code at /redeemCode on the commerce service, sending the code exactly as given.
 */
package com.talrizo.core.api.commerce.redeem;

import android.content.Context;

import com.talrizo.core.api.commerce.EcRequest;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class RedeemCode extends EcRequest {

	String code;

	public RedeemCode(Context context, String code) {
		super(context);
		// Automatic success-message handling is switched off for this request, so any success
		// message has to be shown by the caller.
		this.setAutoHandleSuccessMessage(false);
		this.code = code;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		ActionRequest.addToParames(params, "code", code);
    }

	@Override
	public String getSubUrl() {
		return "/redeemCode";
	}

}
