/*
 * Builds a GET request for the /getEncourage endpoint on top of BaseInfoGetRequest; its empty
 * prepareParams adds no endpoint-specific parameters.
 */
package com.talrizo.core.protocol.info.encourage;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.info.BaseInfoGetRequest;

import java.util.Set;

public class EncourageRequest extends BaseInfoGetRequest {

	public EncourageRequest(Context activity) {
		super(activity);
	}

	@Override
	public String getSubUrl() {
		return "/getEncourage";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
	}

}
