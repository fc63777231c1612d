/*
 * Fetches programs by id from the video service with a GET, sending one id parameter per id.
 */
package com.talrizo.core.protocol.video.program;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.video.BaseVideoGetRequest;

import java.util.List;
import java.util.Set;

public class ProgramByIdRequest extends BaseVideoGetRequest {

	private List<Integer> ids;
	public ProgramByIdRequest(Context context,List<Integer> ids) {
		super(context);
		this.ids = ids;
	}

	@Override
	public String getSubUrl() {
		return "/getProgramByIds";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// A null list sends no ids; otherwise [8, 9] becomes id=8 and id=9.
		if(ids != null){
			for(int id : ids ){
				params.add(new EntryBean<String, String>("id", "" + id));
			}
		}

	}

}
