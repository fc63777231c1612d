/*
 * Requests program categories from "/getProgramCat" through the video action base with no
 * parameters of its own, unlike ProgramCatByTypeRequest, which filters by type.
 */
package com.talrizo.core.h.k.program;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.h.video.BaseVideoAction;

import java.util.Set;

public class ProgramCatRequest extends BaseVideoAction {
	public ProgramCatRequest(Context context) {
		super(context);
	}
	@Override
	public String getSubUrl() {
		return "/getProgramCat";
	}
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
	}
}
