/*
 * Builds the POST request that adds a comment to a group topic, optionally as a reply to a user or
 * comment and optionally with an image. The constructor turns the optional reply and author ids
 * into primitives. prepareParams then sends each optional value only when it is present, so the
 * server gets just the fields the caller supplied.
 */
package com.talrizo.core.protocol.sns.comment.topic;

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
    private long toUserId;
    private long toCommentId;
    private long authorId;
    
    public CommentGroupTopicRequest(Context context, String comment, Long groupId, long topicId, String image, String imageDesc, Long toUserId, Long toCommentId, Long authorId) {
		super(context);

		this.comment = comment;
		this.groupId = groupId;
		this.topicId = topicId;
        this.image = image;
        this.imageDesc = imageDesc;
        // A null Long is never unboxed, so the field keeps its default 0, which prepareParams
        // treats as absent.
        if(toUserId != null)this.toUserId = toUserId;
        if(toCommentId != null)this.toCommentId = toCommentId;
        if(authorId != null)this.authorId = authorId;
    }

	public String getSubUrl() {
		return "/commentGroupTopic";
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> bindData) {
		bindData.add(new EntryBean<String, String>("comment", comment));
		// group_id is sent only for a non-null groupId. comment and topic_id are added every time.
		if(groupId != null) {
            bindData.add(new EntryBean<String, String>("group_id", "" + groupId));
        }
		bindData.add(new EntryBean<String, String>("topic_id", "" + topicId));

        if(image != null) {
            bindData.add(new EntryBean<String, String>("image", image));
        }
        if(imageDesc != null) {
            bindData.add(new EntryBean<String, String>("image_desc", imageDesc));
        }
        // Only positive ids are sent, so null, zero and negative reply or author ids all leave the
        // key out. For example, a toUserId of 0 yields no to_user_id, while 15 yields to_user_id
        // "15".
        if(toUserId > 0L) {
            bindData.add(new EntryBean<String, String>("to_user_id", "" + toUserId));
        }
        if(toCommentId > 0L) {
            bindData.add(new EntryBean<String, String>("to_comment_id", "" + toCommentId));
        }
        if(authorId > 0L) {
            bindData.add(new EntryBean<String, String>("author_id", "" + authorId));
        }
	}

}
