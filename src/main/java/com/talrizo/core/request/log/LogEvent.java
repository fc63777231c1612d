/*
 * Serializes an array of event beans into one JSON string and sends it to /eventLog as the "log"
 * parameter.
 */
package com.talrizo.core.request.log;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.EventLoggingBean;
import com.talrizo.core.util.JsonUtil;

import java.util.Set;

public class LogEvent extends ServiceRequestWithCache {
	private EventLoggingBean[] events;

	public LogEvent(Context context, EventLoggingBean[] events) {
		super(context);
		this.events = events;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// A null array sends no parameters, while an empty array still sends whatever JSON
		// toJsonString makes of it.
		if (events != null) {
			String json = JsonUtil.toJsonString(events);
			params.add(new EntryBean<String, String>("log", json + ""));
		}
	}
	
	@Override
	public String getSubUrl() {
		return "/eventLog";
	}
}
