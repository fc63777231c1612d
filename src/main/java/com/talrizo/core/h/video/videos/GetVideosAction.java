/*
 * Builds a video-service request for "/getVideos" that sets cache policy 2 and sends each
 * requested id as a repeated "id" parameter.
 */
package com.talrizo.core.h.video.videos;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.h.video.BaseVideoAction;

import java.util.List;
import java.util.Set;

public class GetVideosAction extends BaseVideoAction {

	private List<Integer> ids;

	public GetVideosAction(Context context, List<Integer> ids) {
		super(context);
		this.ids = ids;
		// Set in the constructor, so the policy is already in place before the request is used.
		this.setCachePolicy(2);
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// Ids are added in list order, one "id" entry for each element, so [4, 6] sends "4" and
		// "6".
		for(Integer id : ids) {
			params.add(new EntryBean<String, String>("id", "" + id));
		}
	}

	@Override
	public String getSubUrl() {
		return "/getVideos";
	}
}
