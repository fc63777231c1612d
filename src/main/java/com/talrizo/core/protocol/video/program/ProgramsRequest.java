/*
 * Sends a GET to the video service for the program list; it takes nothing but a context and adds
 * no parameters here.
 */
package com.talrizo.core.protocol.video.program;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.video.BaseVideoGetRequest;

import java.util.Set;

public class ProgramsRequest extends BaseVideoGetRequest {

	public ProgramsRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/getPrograms";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
	}

}
