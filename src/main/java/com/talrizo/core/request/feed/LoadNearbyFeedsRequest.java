/*
 * Requests a page of nearby feeds from /loadNearbyFeeds. Paging by index and size is always sent.
 * Location, area code and load-more type are optional, and each is added only when present.
 */
package com.talrizo.core.request.feed;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LoadNearbyFeedsRequest extends SnsBaseAction{
	
	private int pageIndex;
	private int pageSize;
	
	/**
	 * Boxed Float and Integer are used so that null can mean "leave this parameter out" instead of
	 * sending a zero.
	 */
	private Float latitude;
	private Float longitude;
	private String adcode;
	private Integer loadMoreType;

	public LoadNearbyFeedsRequest(Context context, int pageIndex, int pageSize, Float latitude, Float longitude, String adcode, Integer loadMoreType) {
		super(context);
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.latitude = latitude;
		this.longitude = longitude;
		this.adcode = adcode;
		this.loadMoreType = loadMoreType;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		
		// Both paging values go in one call. For example, pageIndex 1 and pageSize 20 send
		// page_index=1 and page_size=20.
		ActionRequest.addToParames(params, "page_index", ""+pageIndex, "page_size", ""+pageSize);
		
		// Coordinates are sent only as a pair. If either one is null, both are omitted, so a lone
		// latitude is never sent.
		if (latitude != null && longitude != null) {
			// Float string conversion gives text such as 31.25 for 31.25f.
			ActionRequest.addToParames(params, "s_lat", ""+latitude, "s_lon", ""+longitude);
		}
		
		// A null area code and one that is empty after trimming are both omitted. A non-blank code
		// is sent untrimmed.
		if (this.adcode != null && this.adcode.trim().length() > 0) {
			ActionRequest.addToParames(params, "s_adcode", this.adcode);
		}
		
		// This is omitted when null. Otherwise it is sent as decimal text, for example
		// load_more_type=2.
		if (this.loadMoreType != null) {
			ActionRequest.addToParames(params, "load_more_type", ""+this.loadMoreType);
		}
	}

	@Override
	public String getSubUrl() {
		return "/loadNearbyFeeds";
	}

}
