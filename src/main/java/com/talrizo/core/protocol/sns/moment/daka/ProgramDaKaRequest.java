/*
 * Builds a POST request to /dakaProgram from a FeedBean plus the round, mode and daily play count
 * given to the constructor. With a non-null bean, content, image, image_desc, program_id,
 * program_daily_id, feel, uuid and the three integers are always sent. Location, address, adcode,
 * priv and extra are sent only when non-null.
 */
package com.talrizo.core.protocol.sns.moment.daka;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class ProgramDaKaRequest extends BaseSnsPostRequest {

	private FeedBean feedBean;
	private int programRound;
	private int programMode;
	private int dailyPlayCount;

	public ProgramDaKaRequest(Context context, FeedBean feedBean, int programRound, int programMode, int dailyPlayCount) {
		super(context);
		this.feedBean = feedBean;
		this.programRound = programRound;
		this.programMode = programMode;
		this.dailyPlayCount = dailyPlayCount;
	}

	public String getSubUrl() {
		return "/dakaProgram";
	}

	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// A null bean adds nothing, not even the three integer values held by this object.
		if (feedBean != null) {
			params.add(new EntryBean<String, String>("content", feedBean.getContent()));
			params.add(new EntryBean<String, String>("image", feedBean.getImage()));
			params.add(new EntryBean<String, String>("image_desc", feedBean.getImageDesc()));
			// The program ids go through string concatenation, so each getter's value is sent in
			// its text form.
			params.add(new EntryBean<String, String>("program_id", "" + feedBean.getProgramId()));
			params.add(new EntryBean<String, String>("program_daily_id", "" + feedBean.getProgramDailyId()));
			params.add(new EntryBean<String, String>("feel", feedBean.getFeel()));
			params.add(new EntryBean<String, String>("uuid", feedBean.getUuid()));
			// program_round is added directly, while program_mode and program_daily_play_count go
			// through the inherited addToParames helper, one name and value per call.
			params.add(new EntryBean<String, String>("program_round", "" + programRound));
			addToParames(params, "program_mode", "" + programMode);
			addToParames(params, "program_daily_play_count", "" + dailyPlayCount);
			if (feedBean.getLat() != null) {
				params.add(new EntryBean<String, String>("s_lat", "" + feedBean.getLat()));
			}
			if (feedBean.getLon() != null) {
				params.add(new EntryBean<String, String>("s_lon", "" + feedBean.getLon()));
			}
			if (feedBean.getAddress() != null) {
				params.add(new EntryBean<String, String>("address", feedBean.getAddress()));
			}
			if (feedBean.getAdcode() != null) {
				params.add(new EntryBean<String, String>("s_adcode", "" + feedBean.getAdcode()));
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
