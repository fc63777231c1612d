/*
 * Sets whether one feed is private by posting its id and a privacy flag to /updateFeedPriv. It
 * sits on the SnsPlainAction base.
 */
package com.talrizo.core.request.feed;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class UpdateFeedPrivRequest extends SnsPlainAction {

	private long feedId;
	private boolean priv;

	public UpdateFeedPrivRequest(Context context, long feedId, boolean priv) {
		super(context);
		this.feedId = feedId;
		this.priv = priv;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// The boolean goes out as 1 for private and 0 otherwise. For example, feedId 42 with priv
		// true sends priv=1 and feed_id=42.
		ActionRequest.addToParames(params, "priv", priv ? "1" : "0");
		ActionRequest.addToParames(params, "feed_id", "" + feedId);

	}

	@Override
	public String getSubUrl() {
		return "/updateFeedPriv";
	}
}
