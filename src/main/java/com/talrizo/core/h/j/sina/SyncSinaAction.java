/*
 * Builds a ServiceRequestWithCache request for "/syncSina" that sends a list of records as one
 * JSON string, plus a flag for auto-follow.
 */
package com.talrizo.core.h.j.sina;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.SinaRecordBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.util.JsonUtil;

import java.util.List;
import java.util.Set;

public class SyncSinaAction extends ServiceRequestWithCache {

	List<SinaRecordBean> records;
	boolean autoFollow;

	public SyncSinaAction(Context context, List<SinaRecordBean> records, boolean autoFollow) {
		super(context);
		this.records = records;
		this.autoFollow = autoFollow;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// With a null list the "data" parameter is left out, while "auto_follow" below is still
		// sent; an empty list is still serialized and sent.
		if (records != null) {
			ActionRequest.addToParames(params, "data", JsonUtil.toJsonString(records));
		}

		// The boolean becomes a digit flag: true sends "1" and false sends "0".
		ActionRequest.addToParames(params, "auto_follow", autoFollow ? "1" : "0");
	}

	@Override
	public String getSubUrl() {
		return "/syncSina";
	}

}
