/*
 * Posts a life-sharing check-in to /dakaShareLife. It mirrors the custom-training request without
 * the training fields. With a non-null feed, uuid is always sent and each text field is sent only
 * when non-null and non-empty, while coordinates and privacy need only be non-null. Plan fields go
 * as a group, and mentioned users go as distinct uid entries.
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

public class DakaShareLifeAction extends SnsPlainAction {
	private FeedBean feed;
	
	public DakaShareLifeAction(Context context, FeedBean feed) {
		super(context);
		this.feed = feed;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		if(feed!=null) {
			params.add(new EntryBean<String, String>("uuid", feed.getUuid()));
			// Empty strings are skipped as well as nulls, so clearing a field in the feed removes
			// its key from the request.
			if(feed.getContent()!=null && feed.getContent().length()>0) 
				params.add(new EntryBean<String, String>("content", feed.getContent()));
			if(feed.getImage()!=null && feed.getImage().length()>0) 
				params.add(new EntryBean<String, String>("image", feed.getImage()));
			if(feed.getImageDesc()!=null && feed.getImageDesc().length()>0) 
				params.add(new EntryBean<String, String>("image_desc", feed.getImageDesc()));
			if(feed.getAddress()!=null && feed.getAddress().length()>0) 
				params.add(new EntryBean<String, String>("address", feed.getAddress()));
			if(feed.getPriv()!=null) 
				params.add(new EntryBean<String, String>("priv", ""+feed.getPriv()));
			if(feed.getExtra()!=null && feed.getExtra().length()>0) 
				params.add(new EntryBean<String, String>("extra", feed.getExtra()));
			if(feed.getAdcode()!=null && feed.getAdcode().length()>0) 
				params.add(new EntryBean<String, String>("s_adcode", feed.getAdcode()));
			// Only null is checked for coordinates, not emptiness.
			if(feed.getLat()!=null) 
				params.add(new EntryBean<String, String>("s_lat", ""+feed.getLat()));
			if(feed.getLon()!=null) 
				params.add(new EntryBean<String, String>("s_lon", ""+feed.getLon()));
			// Plan fields need a non-zero plan id, a non-blank title and a non-zero template id,
			// and are then sent together.
			if(feed.getPlanId()!=0 && feed.getPlanTitle().trim().length()>0 && feed.getPlanTempId()!=0) {
				ActionRequest.addToParames(params, "plan_id", ""+feed.getPlanId());
				ActionRequest.addToParames(params, "plan_title", ""+feed.getPlanTitle());
				ActionRequest.addToParames(params, "plan_temp_id", ""+feed.getPlanTempId());
			}
			if(feed.getExtraObj()!=null) {
				// A set keeps each mentioned user of type 1 to a single uid entry.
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
	}

	@Override
	public String getSubUrl() {
		return "/dakaShareLife";
	}

}
