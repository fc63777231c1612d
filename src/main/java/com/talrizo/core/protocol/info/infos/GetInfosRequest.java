/*
 * Builds a GET request to /getInfoByIds that asks for several info items in one call by repeating
 * the id parameter once per requested id.
 */
package com.talrizo.core.protocol.info.infos;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.info.BaseInfoGetRequest;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GetInfosRequest extends BaseInfoGetRequest {

	/**
	 * May be null, in which case prepareParams adds no id entries at all.
	 */
	List<Integer> infoIds;

	public GetInfosRequest(Context activity, List<Integer> infoIds) {
		super(activity);
		this.infoIds = infoIds;
	}

	@Override
	public String getSubUrl() {
		return "/getInfoByIds";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		if (this.infoIds != null) {
			Iterator<Integer> iterator = this.infoIds.iterator();

			while (iterator.hasNext()) {
				// Entries follow list order and all share the key "id", so ids [3, 7] give id="3"
				// and id="7"; a null element becomes the string "null".
				params.add(new EntryBean<>("id", "" + iterator.next()));
			}
		}
	}
}
