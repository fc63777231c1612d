/*
 * Calls "/listTrainingRecommendsByExpr" through the video action base with no parameters of its
 * own; only the path differs from the basic training recommends request.
 */
package com.talrizo.core.h.k.training;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.h.video.BaseVideoAction;

import java.util.Set;

public class ListTrainingRecommendsByExprRequest extends BaseVideoAction {
	public ListTrainingRecommendsByExprRequest(Context context) {
		super(context);
	}
	@Override
	public String getSubUrl() {
		return "/listTrainingRecommendsByExpr";
	}
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
	}
}
