/*
 * Builds a parameterless GET request for the /listStickerGroups endpoint; the empty prepareParams
 * adds no endpoint-specific parameters.
 */
package com.talrizo.core.protocol.info.sticker;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.info.BaseInfoGetRequest;

import java.util.Set;

public class ListStickerGroupsRequest extends BaseInfoGetRequest {

	public ListStickerGroupsRequest(Context activity) {
		super(activity);
	}

	@Override
	public String getSubUrl() {
		return "/listStickerGroups";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
	}

}
