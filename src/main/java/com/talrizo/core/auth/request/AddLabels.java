/*
 * Builds a request to the /addLabels endpoint that sends each given label as its own "labels"
 * entry.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;

import java.util.Collection;
import java.util.Set;

public class AddLabels extends ServiceRequestWithCache {
	

	private Collection<String> labels;
	
	

	public AddLabels(Context context, Collection<String> labels) {
		super(context);
		this.labels = labels;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// A null collection adds no entries. With ["a", "b"] the set gets two "labels" entries,
		// "a" and "b".
		if (labels != null) {
			for(String l : labels) {
				params.add(new EntryBean<String, String>("labels", "" + l));
			}
		}
	}
	
	@Override
	public String getSubUrl() {
		return "/addLabels";
	}

	
	
}
