/*
 * Builds a POST request to the SNS /commentFeed endpoint that posts a comment on a feed. The
 * comment can optionally reply to a user or to another comment, and it can carry an image and a
 * description. The feed id and the comment text are always sent, and each other field is sent only
 * when it is non-null.
 */
package com.talrizo.core.protocol.sns.comment.feed;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class CommentFeedRequest extends BaseSnsPostRequest {

    private long feedId;
    /**
     * Boxed ids let null leave to_user_id or to_comment_id out of the request.
     */
    private Long toUserId;
    private String comment;
    private Long toCommentId;
    
    private String image;
    private String imageDesc;

    public CommentFeedRequest(Context activity, long feedId, Long toUserId, Long toCommentId, String comment, String image, String imageDesc) {
	super(activity);

	this.feedId = feedId;
	this.toUserId = toUserId;
	this.comment = comment;
	this.toCommentId = toCommentId;
	
	this.image = image;
	this.imageDesc = imageDesc;
    }

    @Override
    public String getSubUrl() {
	return "/commentFeed";
    }
    
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
	params.add(new EntryBean<String, String>("feed_id", "" + this.feedId));
	
	// A toUserId of 15 is sent as "15"; a null one adds no entry.
	if(this.toUserId!=null) params.add(new EntryBean<String, String>("to_user_id", "" + this.toUserId.toString()));
	// The comment text is added exactly as given, with no null or blank check.
	params.add(new EntryBean<String, String>("comment", this.comment));
	if(this.toCommentId!=null)
	    params.add(new EntryBean<String, String>("to_comment_id", this.toCommentId.toString()));

	if (this.image != null)
    	addToParames(params, "image", this.image);

	// The description uses the camel-case key imageDesc, unlike the snake-case keys above.
	if(this.imageDesc!=null)
    	addToParames(params, "imageDesc", this.imageDesc);
    }
}
