/*
 * Fetches several topics in one request to "/getTopicByIds" by repeating the id parameter once for
 * every element of the list.
 */
package com.talrizo.core.protocol.sns.group.topic;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.List;
import java.util.Set;

public class GetTopicByIdsRequest extends BaseSnsGetRequest {

	private List<Long> topidIds;

	public GetTopicByIdsRequest(Context context, List<Long> topidIds) {
		super(context);
		this.topidIds = topidIds;
	}

	@Override
	public String getSubUrl() {
		return "/getTopicByIds";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// A null list sends no id pairs. Entries go through the base class helper addToParames
		// rather than params.add.
		if(topidIds!=null){
			for(Long id:topidIds){
				addToParames(params, "id", id.toString());
			}
		}
	}

}
