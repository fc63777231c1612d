/*
 * Posts a comment on a group topic to "/commentGroupTopic", with an optional image, image
 * description and reply target. The constructor unboxes the nullable reply and author ids into
 * primitive longs. prepareParams then sends each of these only when it is positive.
 */
package com.talrizo.core.protocol.sns.group.topic;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class CommentGroupTopicRequest extends BaseSnsPostRequest {

	private String comment;
	private Long groupId;
	private long topicId;
	private String image;
	private String imageDesc;
    /**
     * These three ids stay 0 when the constructor receives null, and prepareParams treats any
     * value of 0 or below as absent.
     */
    private long toUserId;
    private long toCommentId;
    private long authorId;

	
	public CommentGroupTopicRequest(Context context, String comment , Long groupId, long topicId, String image,
			String imageDesc, Long toUserId, Long toCommentId, Long authorId) {
		super(context);
		this.comment = comment;
		this.groupId = groupId;
		this.topicId = topicId;
		this.image = image;
		this.imageDesc = imageDesc;
		// Checking for null before the assignment avoids unboxing a null Long, which would throw
		// NullPointerException.
		if(toUserId!=null){
			this.toUserId = toUserId;
		}
		if(toCommentId!=null){
			this.toCommentId = toCommentId;
		}
		if(authorId!=null){
			this.authorId = authorId;
		}
	}

	@Override
	public String getSubUrl() {
		return "/commentGroupTopic";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// comment is added with no null check, unlike image and imageDesc below.
		params.add(new EntryBean<String, String>("comment", comment));
		// groupId stays a Long, so only null drops group_id, and a value of 0 is still sent.
		if (groupId != null) {
			params.add(new EntryBean<String, String>("group_id", "" + groupId));
		}
		params.add(new EntryBean<String, String>("topic_id", "" + topicId));
		if (image != null) {
			params.add(new EntryBean<String, String>("image", image));
		}
		if (imageDesc != null) {
			params.add(new EntryBean<String, String>("image_desc", imageDesc));
		}
		// If toUserId was null, 0 or negative, to_user_id is left out; if it was 17, the pair is
		// to_user_id="17".
		if(this.toUserId > 0){
			params.add(new EntryBean<String, String>("to_user_id", "" + toUserId));
		}
		if(this.toCommentId > 0){
			params.add(new EntryBean<String, String>("to_comment_id", "" + toCommentId));
		}
		if(this.authorId > 0){
			params.add(new EntryBean<String, String>("author_id", "" + authorId));
		}
	}
}
