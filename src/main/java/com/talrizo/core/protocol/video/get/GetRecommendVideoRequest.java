/*
 * Sends a GET to the video service for recommended videos; it adds no parameters of its own, so
 * every instance builds the same request.
 */
package com.talrizo.core.protocol.video.get;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.video.BaseVideoGetRequest;

import java.util.Set;

public class GetRecommendVideoRequest extends BaseVideoGetRequest {

	public GetRecommendVideoRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/getRecommendVideo";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
	}

}
