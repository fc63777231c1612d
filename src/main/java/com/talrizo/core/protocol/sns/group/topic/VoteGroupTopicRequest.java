/*
 * Posts a vote on a topic to "/voteGroupTopic", sending the chosen option and the topic id. It
 * optionally adds an author, a group and a comment.
 */
package com.talrizo.core.protocol.sns.group.topic;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class VoteGroupTopicRequest extends BaseSnsPostRequest{

	/**
	 * These fields are package-private, so other classes in this package can read or change them
	 * before the parameters are built.
	 */
	long topicId;
	String comment;
	Long groupId;
	Long authorId;
	long choice;
	
	public VoteGroupTopicRequest(Context context, long topicId,
			String comment, Long groupId, Long authorId, long choice) {
		super(context);
		this.topicId = topicId;
		this.comment = comment;
		this.groupId = groupId;
		this.authorId = authorId;
		this.choice = choice;
	}

	@Override
	public String getSubUrl() {
		return "/voteGroupTopic";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		
		// topic_id and choice are always sent, passed in one addToParames call as alternating key
		// and value arguments.
		this.addToParames(params, "topic_id", "" + topicId, "choice", ""+choice);
		
		if(authorId != null){
			this.addToParames(params, "author_id", ""+authorId);
		}
		// authorId is dropped only when null, but groupId is also dropped when it is 0, so a Long
		// holding 0 sends no group_id.
		if(groupId != null && groupId.longValue() != 0){
			this.addToParames(params, "group_id", ""+groupId);
		}
		if(comment != null){
			this.addToParames(params, "comment", comment);
		}
	}
	

}
