/*
 * Builds a POST request to /dakaShareLife from a FeedBean, sending only the fields that carry a
 * value. Unlike the program and video requests, it sends no feel, uuid or id fields.
 */
package com.talrizo.core.protocol.sns.moment.daka;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class ShareLifeDakaRequest extends BaseSnsPostRequest {

	private FeedBean feedBean;

	public ShareLifeDakaRequest(Context context, FeedBean feedBean) {
		super(context);
		this.feedBean = feedBean;
	}

	public String getSubUrl() {
		return "/dakaShareLife";
	}

	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// With a null bean the parameter set is left untouched.
		if (feedBean != null) {
			// Text fields count as absent when null or empty, e.g. an image of "" sends no image
			// parameter.
			if (feedBean.getContent() != null && feedBean.getContent().length() > 0) {
				params.add(new EntryBean<String, String>("content", feedBean.getContent()));
			}
			if (feedBean.getImage() != null && feedBean.getImage().length() > 0) {
				params.add(new EntryBean<String, String>("image", feedBean.getImage()));
			}
			if (feedBean.getImageDesc() != null && feedBean.getImageDesc().length() > 0) {
				params.add(new EntryBean<String, String>("image_desc", feedBean.getImageDesc()));
			}
			if (feedBean.getAddress() != null && feedBean.getAddress().length() > 0) {
				params.add(new EntryBean<String, String>("address", feedBean.getAddress()));
			}

			// priv and the coordinates need only be non-null to be sent, as text.
			if(feedBean.getPriv()!=null){
				params.add(new EntryBean<String, String>("priv", "" + feedBean.getPriv()));
			}
			if (feedBean.getExtra() != null && feedBean.getExtra().length() > 0) {
				params.add(new EntryBean<String, String>("extra", feedBean.getExtra()));
			}

			// adcode is also checked for emptiness, and concatenating it with "" leaves the same
			// string.
			if (feedBean.getAdcode() != null && feedBean.getAdcode().length() > 0) {
				params.add(new EntryBean<String, String>("s_adcode", "" + feedBean.getAdcode()));
			}
			if (feedBean.getLat() != null) {
				params.add(new EntryBean<String, String>("s_lat", "" + feedBean.getLat()));
			}
			if (feedBean.getLon() != null) {
				params.add(new EntryBean<String, String>("s_lon", "" + feedBean.getLon()));
			}
		}
	}
}
