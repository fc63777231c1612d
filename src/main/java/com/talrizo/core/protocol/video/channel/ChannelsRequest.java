/*
 * Sends a GET to the video service for the channel list.
 */
package com.talrizo.core.protocol.video.channel;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.video.BaseVideoGetRequest;

import java.util.Set;

public class ChannelsRequest extends BaseVideoGetRequest {

	public ChannelsRequest(Context context) {
		super(context);
	}

	@Override
	public String getSubUrl() {
		return "/getChannels";
	}

	/**
	 * This class adds no parameters of its own, so only the sub-URL identifies the call.
	 */
	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
	}

}
