/*
 * Builds a video-service request for "/getAllVideos" that carries no parameters.
 */
package com.talrizo.core.h.video.videos;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.h.video.BaseVideoAction;

import java.util.Set;

public class GetAllVideosAction extends BaseVideoAction {
	public GetAllVideosAction(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/getAllVideos";
	}

	/**
	 * Empty on purpose: nothing is added to the parameter set.
	 */
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {

	}
}
