/*
 * Builds a GET request to /loadMoreInfos that pages through the infos of one category, sending the
 * category, the last id already held and the page size.
 */
package com.talrizo.core.protocol.info.infos;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.info.BaseInfoGetRequest;

import java.util.Set;

public class InfosLoadmoreRequest extends BaseInfoGetRequest {

	private int cat;
	/**
	 * Paging cursor, held as an int here, unlike the long cursor in the feed requests.
	 */
	private int lastId;
	private int pageSize;

	public InfosLoadmoreRequest(Context activity, int cat, int lastId, int pageSize) {
		super(activity);
		this.cat = cat;
		this.lastId = lastId;
		this.pageSize = pageSize;
	}

	@Override
	public String getSubUrl() {
		return "/loadMoreInfos";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// All three values go as decimal strings, e.g. cat 2, lastId 50 and pageSize 10 become
		// "2", "50" and "10".
		params.add(new EntryBean<String, String>("cat", "" + this.cat));
		params.add(new EntryBean<String, String>("last_id", "" + this.lastId));
		params.add(new EntryBean<String, String>("page_size", "" + this.pageSize));
	}

}
