/*
 * Collects the fields of a check-in feed plus an optional timer title and posts them to /daka.
 * Text and image fields are added on every call whatever their value. Location, privacy, extra,
 * plan and mention data are added only when present. Users mentioned in the feed's extra objects
 * are sent as repeated uid entries.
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

public class DakaAction extends SnsPlainAction {
	private FeedBean feed;
	private String timerTitle;
	
	public DakaAction(Context context, FeedBean feed, String timerTitle) {
		super(context);
		this.feed = feed;
		this.timerTitle = timerTitle;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		params.add(new EntryBean<String, String>("content", feed.getContent()));
		params.add(new EntryBean<String, String>("image", feed.getImage()));
		params.add(new EntryBean<String, String>("image_desc", feed.getImageDesc()));
		params.add(new EntryBean<String, String>("feel", feed.getFeel()));
		params.add(new EntryBean<String, String>("uuid", feed.getUuid()));
		if(feed.getLon()!=null)
			params.add(new EntryBean<String, String>("s_lon", ""+feed.getLon()));
		if(feed.getLat()!=null)
			params.add(new EntryBean<String, String>("s_lat", ""+feed.getLat()));
		if(feed.getAdcode()!=null)
			params.add(new EntryBean<String, String>("s_adcode", feed.getAdcode()));
		if(feed.getAddress()!=null)
			params.add(new EntryBean<String, String>("address", feed.getAddress()));
		// A title made only of whitespace counts as absent, but the untrimmed title is what gets
		// sent.
		if(timerTitle!=null && timerTitle.trim().length()>0)
			ActionRequest.addToParames(params, "timer_title", ""+timerTitle);
		if(feed.getPriv()!=null)
			params.add(new EntryBean<String, String>("priv", ""+feed.getPriv()));
		if(feed.getExtra()!=null)
			params.add(new EntryBean<String, String>("extra", feed.getExtra()));
		// Plan parameters travel together or not at all: all three need a non-zero plan id, a
		// title with non-blank text and a non-zero template id. Because && short-circuits, the
		// title is only read once the plan id is non-zero.
		if(feed.getPlanId()!=0 && feed.getPlanTitle().trim().length()>0 && feed.getPlanTempId()!=0) {
			ActionRequest.addToParames(params, "plan_id", ""+feed.getPlanId());
			ActionRequest.addToParames(params, "plan_title", ""+feed.getPlanTitle());
			ActionRequest.addToParames(params, "plan_temp_id", ""+feed.getPlanTempId());
		}
		
		if(feed.getExtraObj()!=null) {
			// Type 1 mentions are gathered in a set, so ids 7, 9, 7 yield two uid entries (7 and
			// 9); HashSet order, not mention order, decides the sending order.
			Set<Long> userIds = new HashSet<Long>();
			for(TextExtra e : feed.getExtraObj()) {
				if(e.getType()==1) {
					userIds.add(e.getUserId());
				}
			}
			for(Long uid : userIds) {
				params.add(new EntryBean<String, String>("uid", uid+""));
			}
		}

	}

	
	@Override
	public String getSubUrl() {
		return "/daka";
	}

}
