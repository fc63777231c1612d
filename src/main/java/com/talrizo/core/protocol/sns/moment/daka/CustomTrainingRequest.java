/*
 * Builds a POST request to /dakaCustomTraining from a FeedBean, adding each field only when it
 * carries a value. Text fields must be non-null and non-empty, while priv, s_lat and s_lon need
 * only be non-null. This request also sends training_type and training_volume, which the other
 * post requests here do not send.
 */
package com.talrizo.core.protocol.sns.moment.daka;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class CustomTrainingRequest extends BaseSnsPostRequest {

	private FeedBean feedBean;

	public CustomTrainingRequest(Context context, FeedBean feedBean) {
		super(context);
		this.feedBean = feedBean;
	}

	public String getSubUrl() {
		return "/dakaCustomTraining";
	}

	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// A null bean yields an empty parameter set rather than an exception.
		if (feedBean != null) {
			// An empty string counts as absent, so content of "" sends no content parameter at
			// all.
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
			if (feedBean.getFeel() != null && feedBean.getFeel().length() > 0) {
				params.add(new EntryBean<String, String>("feel", feedBean.getFeel()));
			}

			// priv is checked only for null, so any non-null value is sent as its text form.
			if(feedBean.getPriv()!=null){
				params.add(new EntryBean<String, String>("priv", "" + feedBean.getPriv()));
			}
			if (feedBean.getExtra() != null && feedBean.getExtra().length() > 0) {
				params.add(new EntryBean<String, String>("extra", feedBean.getExtra()));
			}

			if (feedBean.getAdcode() != null && feedBean.getAdcode().length() > 0) {
				params.add(new EntryBean<String, String>("s_adcode", feedBean.getAdcode()));
			}

			if (feedBean.getTrainingType() != null && feedBean.getTrainingType().length() > 0) {
				params.add(new EntryBean<String, String>("training_type", feedBean.getTrainingType()));
			}
			if (feedBean.getTrainingVolume() != null && feedBean.getTrainingVolume().length() > 0) {
				params.add(new EntryBean<String, String>("training_volume", feedBean.getTrainingVolume()));
			}

			// Lat and lon are checked only for null and are sent as text under s_lat and s_lon.
			if (feedBean.getLat() != null) {
				params.add(new EntryBean<String, String>("s_lat", "" + feedBean.getLat()));
			}
			if (feedBean.getLon() != null) {
				params.add(new EntryBean<String, String>("s_lon", "" + feedBean.getLon()));
			}
		}
	}
}
