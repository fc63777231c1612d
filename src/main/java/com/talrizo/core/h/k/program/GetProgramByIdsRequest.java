/*
 * Asks the "/getProgramByIds" path for programs and sends one "id" entry per requested id; a null
 * collection sends no ids at all.
 */
package com.talrizo.core.h.k.program;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.h.video.BaseVideoAction;

import java.util.Collection;
import java.util.Set;

public class GetProgramByIdsRequest extends BaseVideoAction {
	private Collection<Integer> ids;

	public GetProgramByIdsRequest(Context context, Collection<Integer> ids) {
		super(context);
		this.ids = ids;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		if(ids!=null) {
			// Each element is unboxed to int, so a null element inside the collection throws
			// NullPointerException here.
			for(int id : ids) {
				params.add(new EntryBean<String, String>("id", ""+id));
			}
		}
	}

	@Override
	public String getSubUrl() {
		return "/getProgramByIds";
	}

}
