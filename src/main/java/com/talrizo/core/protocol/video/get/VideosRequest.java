/*
 * Fetches specific videos by id from the video service with a GET, repeating the id parameter once
 * for each requested video.
 */
package com.talrizo.core.protocol.video.get;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.video.BaseVideoGetRequest;

import java.util.List;
import java.util.Set;

public class VideosRequest extends BaseVideoGetRequest {

	private List<Integer> videos;

	public VideosRequest(Context context, List<Integer> videos) {
		super(context);
		this.videos = videos;
		// Cache policy 2 is set in the constructor, so every instance carries it.
		this.setCachePolicy(2);
	}

	@Override
	public String getSubUrl() {
		return "/getVideos";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// The list must not be null here, because a for-each loop over null throws a
		// NullPointerException.
		for (Integer id : videos) {
			params.add(new EntryBean<String, String>("id", "" + id));
		}
	}

}
