/*
 * Builds the GET request to /loadNearbyFeeds for one page of nearby feeds. The page index and size
 * are always sent. The coordinates, the adcode and the load-more type are each optional and are
 * added only when usable.
 */
package com.talrizo.core.protocol.sns.feed;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class LoadNearbyFeedsRequest extends BaseSnsGetRequest {

    private int pageIndex;
    private int pageSize;
    private Float lat;
    private Float lon;
    private String adcode;
    private Integer loadMoreType;
    
	public LoadNearbyFeedsRequest(Context context, int pageIndex, int pageSize, Float lat, Float lon, String adcode, Integer loadMoreType) {
		super(context);
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.lat = lat;
		this.lon = lon;
		this.adcode = adcode;
		this.loadMoreType = loadMoreType;
	}

	public String getSubUrl() {
		return "/loadNearbyFeeds";
	}
	
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> bindData) {
        addToParames(bindData, "page_index", "" + this.pageIndex, "page_size", "" + this.pageSize);
        // Latitude and longitude are sent only as a pair, so if either is null both are left out.
        // Floats are rendered with Java's float text, for example 31.5f becomes "31.5".
        if(this.lat != null && this.lon != null) {
            addToParames(bindData, "s_lat", "" + this.lat, "s_lon", "" + this.lon);
        }
        // A blank adcode such as "  " counts as absent. When the adcode is not blank, the
        // untrimmed value is the one sent.
        if(this.adcode != null && this.adcode.trim().length() > 0) {
            addToParames(bindData, "s_adcode", this.adcode);
        }
        // A null loadMoreType omits load_more_type, while any Integer value, including 0, is sent.
        if(this.loadMoreType != null) {
        	addToParames(bindData, "load_more_type", ""+this.loadMoreType);
        }
	}

}
