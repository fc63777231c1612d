/*
 * Builds a video-service request for "/getRecommendVideo" that carries no parameters.
 */
package com.talrizo.core.h.video.videos;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.h.video.BaseVideoAction;

import java.util.Set;

public class GetRecommendVideoAction extends BaseVideoAction {
	public GetRecommendVideoAction(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/getRecommendVideo";
	}

	/**
	 * Empty on purpose: this request sends no parameters at all.
	 */
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {

	}
}
