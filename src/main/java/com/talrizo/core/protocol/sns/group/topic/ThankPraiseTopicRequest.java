/*
 * Posts to "/thankPraiseTopic" with three ids: the praise record, the topic, and the user who
 * praised. Each id is sent under a key spelled exactly like its field.
 */
package com.talrizo.core.protocol.sns.group.topic;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class ThankPraiseTopicRequest extends BaseSnsPostRequest {

	/**
	 * The field names match the keys sent, so a praise_topic_id of 9 goes out as
	 * praise_topic_id="9".
	 */
	private long praise_topic_id;
	private long topic_id;
	private long who_praise_id;

	public ThankPraiseTopicRequest(Context context, long praise_topic_id, long topic_id, long who_praise_id) {
		super(context);
		this.praise_topic_id = praise_topic_id;
		this.topic_id = topic_id;
		this.who_praise_id = who_praise_id;
	}

	@Override
	public String getSubUrl() {
		return "/thankPraiseTopic";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// All three ids are primitives and are always sent, so an id that was never set appears as
		// "0".
		params.add(new EntryBean<String, String>("praise_topic_id", "" + praise_topic_id));
		params.add(new EntryBean<String, String>("topic_id", "" + topic_id));
		params.add(new EntryBean<String, String>("who_praise_id", "" + who_praise_id));

	}
}
