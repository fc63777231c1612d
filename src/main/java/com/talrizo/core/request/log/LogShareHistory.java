/*
 * Builds a /logShareHistory request in which each of ten optional ids or type codes is sent only
 * when it is non-null. The constructor chosen decides which fields are set: the nine-value one
 * fills all but templateId, the templateId one fills only that field, and the context-only one
 * leaves all of them null, so no parameters are sent.
 */
package com.talrizo.core.request.log;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LogShareHistory extends ServiceRequestWithCache {
	
	/**
	 * These fields are boxed so that null can mean "not given" and keep the key out of the
	 * request.
	 */
	private Long infoId;
	
	private Long programId;
	
	private Long topicId;
	
	private Long groupId;
	
	private Long feedId;

	private Long tagId;
	
	private Integer posterId;
		
	private Integer shareType;
	
	private Integer trainType;
	
	private Integer templateId;

	public LogShareHistory(Context context) {
		super(context);
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// Values become decimal text by concatenation; for example, setting only infoId 77 and
		// shareType 2 yields info_id "77" and share_type "2".
		if(infoId!=null) {
			params.add(new EntryBean<String, String>("info_id", "" + infoId));
		}
		if(programId!=null) {
			params.add(new EntryBean<String, String>("program_id", "" + programId));
		}
		if(topicId!=null) {
			params.add(new EntryBean<String, String>("topic_id", "" + topicId));
		}
		if(groupId!=null) {
			params.add(new EntryBean<String, String>("group_id", "" + groupId));
		}
		if(feedId!=null) {
			params.add(new EntryBean<String, String>("feed_id", "" + feedId));
		}
		if(tagId!=null) {
			params.add(new EntryBean<String, String>("tag_id", "" + tagId));
		}	
		if(posterId!=null) {
			params.add(new EntryBean<String, String>("poster_id", "" + posterId));
		}	
		if(shareType!=null) {
			params.add(new EntryBean<String, String>("share_type", "" + shareType));
		}	
		if(trainType!=null) {
			params.add(new EntryBean<String, String>("train_type", "" + trainType));
		}	
		if(templateId!=null) {
			// Unlike the other fields, this one goes through ActionRequest.addToParames rather
			// than a direct params.add call.
			ActionRequest.addToParames(params, "template_id", "" + templateId);
		}	
		
	}

	public LogShareHistory(Context context, Long infoId, Long programId, Long topicId, Long groupId, Long feedId,
			Long tagId, Integer posterId, Integer shareType, Integer trainType) {
		super(context);
		this.infoId = infoId;
		this.programId = programId;
		this.topicId = topicId;
		this.groupId = groupId;
		this.feedId = feedId;
		this.tagId = tagId;
		this.posterId = posterId;
		this.shareType = shareType;
		this.trainType = trainType;
	}

	public LogShareHistory(Context context, Integer templateId) {
		super(context);
		this.templateId = templateId;
	}

	@Override
	public String getSubUrl() {
		return "/logShareHistory";
	}
}
