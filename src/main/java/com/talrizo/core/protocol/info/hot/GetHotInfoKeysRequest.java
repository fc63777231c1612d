/*
 * Builds a parameterless GET request for the /getHotInfoKeys endpoint; the empty prepareParams
 * adds no endpoint-specific parameters.
 */
package com.talrizo.core.protocol.info.hot;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.info.BaseInfoGetRequest;

import java.util.Set;

public class GetHotInfoKeysRequest extends BaseInfoGetRequest {

	public GetHotInfoKeysRequest(Context activity) {
		super(activity);
	}

	@Override
	public String getSubUrl() {
		return "/getHotInfoKeys";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
	}

}
