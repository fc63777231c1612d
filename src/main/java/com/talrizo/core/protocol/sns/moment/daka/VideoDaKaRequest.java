/*
 * Builds a POST request to /dakaVideo from a FeedBean and the play count given to the constructor.
 * With a non-null bean, content, image, image_desc, video_id, feel, uuid and video_play_count are
 * always added. Location, adcode, address, priv and extra are added only when non-null.
 */
package com.talrizo.core.protocol.sns.moment.daka;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class VideoDaKaRequest extends BaseSnsPostRequest {

	private FeedBean feedBean;
	private int playCount;

	public VideoDaKaRequest(Context context, FeedBean feedBean, int playCount) {
		super(context);
		this.feedBean = feedBean;
		this.playCount = playCount;
	}

	public String getSubUrl() {
		return "/dakaVideo";
	}

	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// A null bean sends no parameters, so playCount is dropped as well.
		if (feedBean != null) {
			params.add(new EntryBean<String, String>("content", feedBean.getContent()));
			params.add(new EntryBean<String, String>("image", feedBean.getImage()));
			params.add(new EntryBean<String, String>("image_desc", feedBean.getImageDesc()));
			// video_id is the bean's value turned into text by concatenation.
			params.add(new EntryBean<String, String>("video_id", "" + feedBean.getVideoId()));
			params.add(new EntryBean<String, String>("feel", feedBean.getFeel()));
			params.add(new EntryBean<String, String>("uuid", feedBean.getUuid()));
			// playCount goes through the inherited addToParames helper rather than a direct add.
			addToParames(params, "video_play_count", "" + playCount);
			// The optional fields are checked only for null, so an empty address string is still
			// sent.
			if (feedBean.getLat() != null) {
				params.add(new EntryBean<String, String>("s_lat", "" + feedBean.getLat()));
			}
			if (feedBean.getLon() != null) {
				params.add(new EntryBean<String, String>("s_lon", "" + feedBean.getLon()));
			}
			if (feedBean.getAdcode() != null) {
				params.add(new EntryBean<String, String>("s_adcode", "" + feedBean.getAdcode()));
			}
			if (feedBean.getAddress() != null) {
				params.add(new EntryBean<String, String>("address", feedBean.getAddress()));
			}
			if(feedBean.getPriv()!=null){
				params.add(new EntryBean<String, String>("priv", "" + feedBean.getPriv()));
			}
			if(feedBean.getExtra()!=null){
				params.add(new EntryBean<String, String>("extra", feedBean.getExtra()));
			}
		}
	}
}
