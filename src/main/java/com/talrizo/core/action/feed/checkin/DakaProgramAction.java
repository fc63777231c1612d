/*
 * Posts a program check-in to /dakaProgram: the feed's content plus the program id, daily id,
 * round, mode and daily play count, with optional location, privacy, plan and mention fields. The
 * three share flags are held by the action rather than the feed, and each adds a "1" parameter
 * when true. A null feed sends nothing, not even the program counters or share flags, since every
 * step sits inside the null check.
 */
package com.talrizo.core.action.feed.checkin;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.FeedBean;
import com.talrizo.core.bean.TextExtra;
import com.talrizo.core.network.action.ActionRequest;

import java.util.HashSet;
import java.util.Set;

public class DakaProgramAction extends SnsPlainAction {
	private FeedBean feed;
	/**
	 * Round, mode and daily play count are plain ints, so they are sent for every non-null feed,
	 * with a zero going out as "0".
	 */
	private int programRound;
	private int programMode;
	private int programDailyPlayCount;
	private boolean shareWx;
	private boolean shareWeibo;
	private boolean shareQzone;

	public DakaProgramAction(Context context, FeedBean feed, int programRound, int programMode,
			int programDailyPlayCount, boolean shareWx, boolean shareWeibo, boolean shareQzone) {
		super(context);
		this.feed = feed;
		this.programRound = programRound;
		this.programMode = programMode;
		this.programDailyPlayCount = programDailyPlayCount;
		this.shareWx = shareWx;
		this.shareWeibo = shareWeibo;
		this.shareQzone = shareQzone;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		if (feed != null) {
			params.add(new EntryBean<String, String>("content", feed.getContent()));
			params.add(new EntryBean<String, String>("image", feed.getImage()));
			params.add(new EntryBean<String, String>("image_desc", feed.getImageDesc()));
			params.add(new EntryBean<String, String>("program_id", feed.getProgramId() + ""));
			params.add(new EntryBean<String, String>("program_daily_id", feed.getProgramDailyId() + ""));
			params.add(new EntryBean<String, String>("feel", feed.getFeel()));
			params.add(new EntryBean<String, String>("uuid", feed.getUuid()));
			params.add(new EntryBean<String, String>("program_round", programRound + ""));
			ActionRequest.addToParames(params, "program_mode", programMode + "");
			ActionRequest.addToParames(params, "program_daily_play_count", programDailyPlayCount + "");
			
			if (feed.getLat() != null)
				params.add(new EntryBean<String, String>("s_lat", "" + feed.getLat()));
			if (feed.getLon() != null)
				params.add(new EntryBean<String, String>("s_lon", "" + feed.getLon()));
			if (feed.getAddress() != null)
				params.add(new EntryBean<String, String>("address", feed.getAddress()));
			if (feed.getAdcode() != null)
				params.add(new EntryBean<String, String>("s_adcode", feed.getAdcode()));

			if (feed.getPriv() != null)
				params.add(new EntryBean<String, String>("priv", "" + feed.getPriv()));
			if (feed.getExtra() != null)
				params.add(new EntryBean<String, String>("extra", feed.getExtra()));
			// Plan fields are sent as a group only when the plan id and template id are non-zero
			// and the trimmed title is not empty.
			if (feed.getPlanId() != 0 && feed.getPlanTitle().trim().length() > 0 && feed.getPlanTempId() != 0) {
				ActionRequest.addToParames(params, "plan_id", "" + feed.getPlanId());
				ActionRequest.addToParames(params, "plan_title", "" + feed.getPlanTitle());
				ActionRequest.addToParames(params, "plan_temp_id", "" + feed.getPlanTempId());
			}

			if (feed.getExtraObj() != null) {
				// Each distinct user id from type 1 extra objects is sent once as a uid entry; for
				// example, mentions of 4, 4 and 5 give two entries.
				Set<Long> userIds = new HashSet<Long>();
				for (TextExtra e : feed.getExtraObj()) {
					if (e.getType() == 1) {
						userIds.add(e.getUserId());
					}
				}
				for (Long uid : userIds) {
					params.add(new EntryBean<String, String>("uid", uid + ""));
				}
			}
			
			// Share flags are independent: any combination, for example wx and qzone but not
			// weibo, sends exactly the matching keys with value "1". False flags are left out
			// rather than sent as 0.
			if(shareWx) ActionRequest.addToParames(params, "share_wx", "1");
			if(shareWeibo) ActionRequest.addToParames(params, "share_weibo", "1");
			if(shareQzone) ActionRequest.addToParames(params, "share_qzone", "1");

			
		}
	}

	@Override
	public String getSubUrl() {
		return "/dakaProgram";
	}

}
