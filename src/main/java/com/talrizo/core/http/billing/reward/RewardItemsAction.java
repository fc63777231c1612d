/*
 * Requests the reward item list from a fixed path through EcBaseRequest. An instance keeps no
 * state beyond what its base constructor receives.
 */
package com.talrizo.core.http.billing.reward;

import android.content.Context;

import com.talrizo.core.api.commerce.EcBaseRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

/**
 * Lists the reward items; the request carries no parameters.
 */
public class RewardItemsAction extends EcBaseRequest {

	public RewardItemsAction(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/listRewardItems";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
	}
}
