/*
 * Builds a video-service request for "/getMeditations" that asks for meditations by id, sending
 * each id as a repeated "id" parameter.
 */
package com.talrizo.core.h.video.meditation;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.h.video.BaseVideoAction;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Collection;
import java.util.Set;

public class GetMeditationsAction extends BaseVideoAction {

	Collection<Integer> ids;

	public GetMeditationsAction(Context context, Collection<Integer> ids) {
		super(context);
		this.ids = ids;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// A null collection sends no ids, and so does an empty one.
		if(ids != null) {
			for(Integer id : ids) {
				// Each id gets its own "id" entry, so ids 3 and 8 produce "3" and "8"; a null
				// element is sent as the text "null".
				ActionRequest.addToParames(params, "id", "" + id);
			}
		}
	}

	@Override
	public String getSubUrl() {
		return "/getMeditations";
	}
}
