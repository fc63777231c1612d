/*
 * Posts a single info id to "/logViewInfo".
 */
package com.talrizo.core.protocol.user.info;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class LogViewInfoRequest extends BaseUserPostRequest {

	int infoId;
	
	public LogViewInfoRequest(Context context, int infoId) {
		super(context);
		this.infoId = infoId;
	}

	@Override
	public String getSubUrl() {
		return "/logViewInfo";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// Goes through the inherited addToParames helper instead of adding an EntryBean directly.
		// An infoId of 15 is passed as "15".
		addToParames(params, "info_id", infoId + "");
	}

}
