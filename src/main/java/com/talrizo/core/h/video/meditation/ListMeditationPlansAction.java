/*
 * Builds a video-service request for "/listMeditationPlans" that carries no parameters.
 */
package com.talrizo.core.h.video.meditation;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.h.video.BaseVideoAction;

import java.util.Set;

public class ListMeditationPlansAction extends BaseVideoAction {
	public ListMeditationPlansAction(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/listMeditationPlans";
	}

	/**
	 * Empty on purpose: the plan list request adds no parameters.
	 */
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {

	}
}
