/*
 * Thanks a user for praising a topic. It sends three ids, all set at construction, to
 * "/thankPraiseTopic": the praise record, the topic, and the user who praised.
 */
package com.talrizo.core.network.group.topic;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class ThankPraiseTopic extends SnsPlainAction {
	
	private long praiseTopicId;
	private long topicId;
	private long whoPraiseId; 

	public ThankPraiseTopic(Context context, long praiseTopicId, long topicId, long whoPraiseId) {
		super(context);
		this.praiseTopicId = praiseTopicId;
		this.topicId = topicId;
		this.whoPraiseId = whoPraiseId;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// All three values are primitives and always sent, so the server receives every key even
		// when a caller passes 0.
		params.add(new EntryBean<String, String>("praise_topic_id", "" + this.praiseTopicId));
		params.add(new EntryBean<String, String>("topic_id", "" + this.topicId));
		params.add(new EntryBean<String, String>("who_praise_id", "" + this.whoPraiseId));
	}

	@Override
	public String getSubUrl() {
		return "/thankPraiseTopic";
	} 
}
