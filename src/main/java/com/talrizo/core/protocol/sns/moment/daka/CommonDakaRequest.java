/*
 * Builds a POST request to /daka that posts a feed entry from a FeedBean plus an optional timer
 * title. Content, image, image_desc, feel and uuid are added as the bean returns them. Location,
 * address, priv, extra and the timer title are added only when present.
 */
package com.talrizo.core.protocol.sns.moment.daka;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class CommonDakaRequest extends BaseSnsPostRequest {

	private FeedBean feedBean;
	private String timerTitle;

	public CommonDakaRequest(Context context, FeedBean feedBean, String timerTitle) {
		super(context);
		this.feedBean = feedBean;
		this.timerTitle = timerTitle;
	}

	public String getSubUrl() {
		return "/daka";
	}

	/**
	 * feedBean must be non-null here, since its getters are called without a check.
	 */
	protected void prepareParams(Set<EntryBean<String, String>> params) {

		params.add(new EntryBean<String, String>("content", feedBean.getContent()));
		params.add(new EntryBean<String, String>("image", feedBean.getImage()));
		params.add(new EntryBean<String, String>("image_desc", feedBean.getImageDesc()));
		params.add(new EntryBean<String, String>("feel", feedBean.getFeel()));
		params.add(new EntryBean<String, String>("uuid", feedBean.getUuid()));
		// Lon, lat and adcode are turned into text by string concatenation and sent as s_lon,
		// s_lat and s_adcode.
		if (feedBean.getLon() != null) {
			params.add(new EntryBean<String, String>("s_lon", "" + feedBean.getLon()));
		}
		if (feedBean.getLat() != null) {
			params.add(new EntryBean<String, String>("s_lat", "" + feedBean.getLat()));
		}
		if (feedBean.getAdcode() != null) {
			params.add(new EntryBean<String, String>("s_adcode", "" + feedBean.getAdcode()));
		}
		if (feedBean.getAddress() != null) {
			params.add(new EntryBean<String, String>("address", feedBean.getAddress()));
		}
		// A title of only spaces, such as "  ", is skipped because it is trimmed before the length
		// test.
		if (timerTitle != null && timerTitle.trim().length() > 0) {
			addToParames(params, "timer_title", "" + this.timerTitle);
		}
		if(feedBean.getPriv()!=null){
			params.add(new EntryBean<String, String>("priv", "" + feedBean.getPriv()));
		}
		if(feedBean.getExtra()!=null){
			params.add(new EntryBean<String, String>("extra", feedBean.getExtra()));
		}

	}

}
