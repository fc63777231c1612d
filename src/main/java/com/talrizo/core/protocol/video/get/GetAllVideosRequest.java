/*
 * Sends a GET to the video service for all videos; the constructor takes only a context, and the
 * request adds no parameters of its own.
 */
package com.talrizo.core.protocol.video.get;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.video.BaseVideoGetRequest;

import java.util.Set;

public class GetAllVideosRequest extends BaseVideoGetRequest {

	public GetAllVideosRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/getAllVideos";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
	}

}
