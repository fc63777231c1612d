/*
 * Builds a video-service request for "/getChannels" that carries no parameters.
 */
package com.talrizo.core.h.video.channel;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.h.video.BaseVideoAction;

import java.util.Set;

public class GetChannelsAction extends BaseVideoAction {
	public GetChannelsAction(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/getChannels";
	}

	/**
	 * Empty on purpose: this request sends no parameters.
	 */
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {

	}
}
