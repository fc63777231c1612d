/*
 * Posts a custom-training check-in to /dakaCustomTraining from a FeedBean, and with a null feed
 * adds nothing at all. Otherwise uuid is always sent. Each text field, including training type and
 * volume, is sent only when it is non-null and non-empty, so an empty string and a missing value
 * look the same to the server.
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

public class DakaCustomTrainingAction extends SnsPlainAction {
	private FeedBean feed;
	
	public DakaCustomTrainingAction(Context context, FeedBean feed) {
		super(context);
		this.feed = feed;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// A null feed leaves params unchanged rather than failing.
		if(feed!=null) {
			// uuid is the only field added without any presence check.
			params.add(new EntryBean<String, String>("uuid", feed.getUuid()));
			if(feed.getContent()!=null && feed.getContent().length()>0) 
				params.add(new EntryBean<String, String>("content", feed.getContent()));
			if(feed.getImage()!=null && feed.getImage().length()>0) 
				params.add(new EntryBean<String, String>("image", feed.getImage()));
			if(feed.getImageDesc()!=null && feed.getImageDesc().length()>0) 
				params.add(new EntryBean<String, String>("image_desc", feed.getImageDesc()));
			if(feed.getAddress()!=null && feed.getAddress().length()>0) 
				params.add(new EntryBean<String, String>("address", feed.getAddress()));
			if(feed.getFeel()!=null && feed.getFeel().length()>0) 
				params.add(new EntryBean<String, String>("feel", feed.getFeel()));
			// priv is not a string, so only null is tested, and its string form is sent.
			if(feed.getPriv()!=null) 
				params.add(new EntryBean<String, String>("priv", ""+feed.getPriv()));
			if(feed.getExtra()!=null && feed.getExtra().length()>0) 
				params.add(new EntryBean<String, String>("extra", feed.getExtra()));
			if(feed.getAdcode()!=null && feed.getAdcode().length()>0) 
				params.add(new EntryBean<String, String>("s_adcode", feed.getAdcode()));
			if(feed.getTrainingType()!=null && feed.getTrainingType().length()>0) 
				params.add(new EntryBean<String, String>("training_type", feed.getTrainingType()));
			if(feed.getTrainingVolume()!=null && feed.getTrainingVolume().length()>0) 
				params.add(new EntryBean<String, String>("training_volume", feed.getTrainingVolume()));
			if(feed.getLat()!=null) 
				params.add(new EntryBean<String, String>("s_lat", ""+feed.getLat()));
			if(feed.getLon()!=null) 
				params.add(new EntryBean<String, String>("s_lon", ""+feed.getLon()));
			// Same rule as the other check-in actions: all three plan fields or none, gated on
			// non-zero ids and a title that is not blank after trimming.
			if(feed.getPlanId()!=0 && feed.getPlanTitle().trim().length()>0 && feed.getPlanTempId()!=0) {
				ActionRequest.addToParames(params, "plan_id", ""+feed.getPlanId());
				ActionRequest.addToParames(params, "plan_title", ""+feed.getPlanTitle());
				ActionRequest.addToParames(params, "plan_temp_id", ""+feed.getPlanTempId());
			}
			if(feed.getExtraObj()!=null) {
				// Type 1 entries in the extra objects supply user ids; the set drops repeats, so
				// each user is sent once as a uid entry.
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
		return "/dakaCustomTraining";
	}

}
