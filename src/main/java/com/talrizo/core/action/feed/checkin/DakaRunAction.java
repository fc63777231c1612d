/*
 * Posts a run check-in to /dakaRun from a FeedBean, adding uthid and map_priv next to the usual
 * content, location, privacy, plan and mention fields. A null feed adds nothing. Content, image,
 * image description, uthid, map_priv and uuid are added without checks, and the rest only when
 * present.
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

public class DakaRunAction extends SnsPlainAction {
	private FeedBean feed;

	public DakaRunAction(Context context, FeedBean feed) {
		super(context);
		this.feed = feed;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		if (feed != null) {
			params.add(new EntryBean<String, String>("content", feed.getContent()));
			params.add(new EntryBean<String, String>("image", feed.getImage()));
			params.add(new EntryBean<String, String>("image_desc", feed.getImageDesc()));
			// uthid and map_priv are built by string concatenation, so they are always sent, in
			// whatever string form the value has.
			params.add(new EntryBean<String, String>("uthid", "" + feed.getUthid()));
			params.add(new EntryBean<String, String>("map_priv", "" + feed.getMapPriv()));
			params.add(new EntryBean<String, String>("uuid", feed.getUuid()));
			if (feed.getLat() != null)
				params.add(new EntryBean<String, String>("s_lat", "" + feed.getLat()));
			if (feed.getLon() != null)
				params.add(new EntryBean<String, String>("s_lon", "" + feed.getLon()));
			if (feed.getAdcode() != null)
				params.add(new EntryBean<String, String>("s_adcode", feed.getAdcode()));
			if (feed.getAddress() != null)
				params.add(new EntryBean<String, String>("address", feed.getAddress()));

			if (feed.getPriv() != null)
				params.add(new EntryBean<String, String>("priv", "" + feed.getPriv()));
			if (feed.getExtra() != null)
				params.add(new EntryBean<String, String>("extra", feed.getExtra()));
			// All three plan fields or none: both ids must be non-zero and the title must keep
			// some text after trimming.
			if (feed.getPlanId() != 0 && feed.getPlanTitle().trim().length() > 0 && feed.getPlanTempId() != 0) {
				ActionRequest.addToParames(params, "plan_id", "" + feed.getPlanId());
				ActionRequest.addToParames(params, "plan_title", "" + feed.getPlanTitle());
				ActionRequest.addToParames(params, "plan_temp_id", "" + feed.getPlanTempId());
			}

			if (feed.getExtraObj() != null) {
				// Duplicate mentions collapse in the set, so each user of a type 1 extra object
				// yields one uid entry.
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
		}
	}

	@Override
	public String getSubUrl() {
		return "/dakaRun";
	}

}
