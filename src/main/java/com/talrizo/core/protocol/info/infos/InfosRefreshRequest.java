/*
 * Builds a GET request to /refreshInfos for a page of one category's infos; it sends cat and
 * page_size but no cursor.
 */
package com.talrizo.core.protocol.info.infos;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.info.BaseInfoGetRequest;

import java.util.Set;

public class InfosRefreshRequest extends BaseInfoGetRequest {

	private int cat;
	private int pageSize;

	public InfosRefreshRequest(Context activity, int cat, int pageSize) {
		super(activity);
		this.cat = cat;
		this.pageSize = pageSize;
	}

	@Override
	public String getSubUrl() {
		return "/refreshInfos";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// For example, cat 5 with pageSize 20 yields cat="5" and page_size="20".
		params.add(new EntryBean<String, String>("cat", "" + this.cat));
		params.add(new EntryBean<String, String>("page_size", "" + this.pageSize));
	}

}
