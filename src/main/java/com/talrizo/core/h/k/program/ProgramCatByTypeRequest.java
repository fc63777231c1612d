/*
 * Requests program categories from "/getProgramCatByType" and sends the type given to the
 * constructor as a single "type" entry.
 */
package com.talrizo.core.h.k.program;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.h.video.BaseVideoAction;

import java.util.Set;

public class ProgramCatByTypeRequest extends BaseVideoAction {
	private int type;
	public ProgramCatByTypeRequest(Context context, int type) {
		super(context);
		this.type = type;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// The int is sent as its decimal string, so type 3 becomes "3", and it is sent even when
		// it is 0.
		params.add(new EntryBean<String, String>("type", ""+this.type));
	}

	@Override
	public String getSubUrl() {
		return "/getProgramCatByType";
	}

}
