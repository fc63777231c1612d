/*
 * Builds a video-service request for "/getVideoUrl" that sends a video id, an optional host and a
 * definition flag.
 */
package com.talrizo.core.h.video.videos;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.h.video.BaseVideoAction;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class GetVideoUrlAction extends BaseVideoAction {

	int id;
	String host;
	/**
	 * The default of false is always replaced by the constructor argument.
	 */
	boolean highDefinition = false;

	public GetVideoUrlAction(Context context, int id, String host, boolean highDefinition) {
		super(context);
		this.id = id;
		this.host = host;
		this.highDefinition = highDefinition;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		ActionRequest.addToParames(params, "id", "" + id);
		// A null, empty or whitespace-only host such as "  " leaves out the "host" parameter; any
		// other host is sent untrimmed.
		if(host != null && host.trim().length() > 0) {
			ActionRequest.addToParames(params, "host", host);
		}
		// The flag is sent as the text "true" or "false", not as a digit.
		ActionRequest.addToParames(params, "hd", "" + highDefinition);
	}

	@Override
	public String getSubUrl() {
		return "/getVideoUrl";
	}
}
