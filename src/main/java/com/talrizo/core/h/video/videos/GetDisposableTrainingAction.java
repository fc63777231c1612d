package com.talrizo.core.h.video.videos;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.h.video.BaseVideoAction;

import java.util.Set;

/** The current disposable training (a one-off training on one video); no parameters. */
public class GetDisposableTrainingAction extends BaseVideoAction {
	public GetDisposableTrainingAction(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/getDisposableTraining";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
	}
}
