/*
 * Builds a parameterless GET request for the /listRecommends endpoint; the empty prepareParams
 * adds no endpoint-specific parameters.
 */
package com.talrizo.core.protocol.info.recommend;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.info.BaseInfoGetRequest;

import java.util.Set;

public class ListRecommendsRequest extends BaseInfoGetRequest {

	public ListRecommendsRequest(Context activity) {
		super(activity);
	}

	@Override
	public String getSubUrl() {
		return "/listRecommends";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
	}
}
