/*
 * Calls "/listTrainingRecommends" through the video action base with no added parameters.
 * ListTrainingRecommendsBasicRequest in the training package targets the same path in the same
 * way.
 */
package com.talrizo.core.h.k.program;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.h.video.BaseVideoAction;

import java.util.Set;

public class ListTrainingRecommendsRequest extends BaseVideoAction {
	public ListTrainingRecommendsRequest(Context context) {
		super(context);
	}
	@Override
	public String getSubUrl() {
		return "/listTrainingRecommends";
	}
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
	}
}
