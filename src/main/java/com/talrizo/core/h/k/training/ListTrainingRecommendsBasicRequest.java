/*
 * Calls the same "/listTrainingRecommends" path as ListTrainingRecommendsRequest in the program
 * package, also with no parameters, so the two build identical requests.
 */
package com.talrizo.core.h.k.training;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.h.video.BaseVideoAction;

import java.util.Set;

public class ListTrainingRecommendsBasicRequest extends BaseVideoAction {
	public ListTrainingRecommendsBasicRequest(Context context) {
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
