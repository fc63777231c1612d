/*
 * Posts a comment on a group topic to /commentGroupTopic. The comment text and topic id are always
 * sent. The group, image, reply targets, author and extra are each sent only when present. When
 * extra parses as a list of TextExtra, the user ids of its type-1 entries are also sent as
 * repeated uid parameters.
 */
package com.talrizo.core.request.topiccomment;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.TextExtra;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.util.JsonUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PostTopicCommentRequest extends SnsPlainAction {
	private String comment;
	private Long groupId;
	private long topicId;
	/**
	 * These three are primitive longs set from nullable Long arguments, so a null argument leaves
	 * 0 here.
	 */
	private long toUserId;
	private long toCommentId;
	private long authorId;
	private String extra;
	
	private String image;
	
	private String imageDesc;

	public PostTopicCommentRequest(Context context, String comment,
			Long groupId, long topicId, String image,
			String image_desc, Long toUserId, Long toCommentId,
			Long authorId, String extra) {
		super(context);

		this.comment = comment;
		this.groupId = groupId;
		this.topicId = topicId;
		this.image = image;
		this.imageDesc = image_desc;
		// Skipped on null. The field then keeps its default 0, which prepareParams treats as "not
		// set".
		if (toUserId != null)
			this.toUserId = toUserId;
		if (toCommentId != null)
			this.toCommentId = toCommentId;
		if (authorId != null)
			this.authorId = authorId;
		this.extra = extra;
	}

	@Override
	protected void prepareParams(Set<EntryBean<String, String>> params) {
		// Sent even if comment is null, because no check guards this line.
		params.add(new EntryBean<String, String>("comment", comment));
		if (groupId != null)
			params.add(new EntryBean<String, String>("group_id", "" + groupId));
		params.add(new EntryBean<String, String>("topic_id", "" + topicId));
		if(image != null) {
			params.add(new EntryBean<String, String>("image", image));
		}
		if (imageDesc != null) {
			params.add(new EntryBean<String, String>("image_desc", imageDesc));
		}
		// Only positive ids are sent, so null, 0 and negative values all leave out to_user_id. For
		// example, 15 sends to_user_id=15.
		if (toUserId > 0) {
			params.add(new EntryBean<String, String>("to_user_id", "" + toUserId));
		}
		if (toCommentId > 0) {
			params.add(new EntryBean<String, String>("to_comment_id",
					"" + toCommentId));
		}
		if (authorId > 0) {
			params.add(new EntryBean<String, String>("author_id", "" + authorId));
		}
		// Null and blank extra are skipped. A non-blank extra is sent raw first and only then
		// parsed.
		if (extra != null && extra.trim().length() > 0) {
			ActionRequest.addToParames(params, "extra", extra);
			// If parsing yields null, no uid is added, but the raw extra is still sent.
			List<TextExtra> ls = JsonUtil.fromJsonStringToList(extra, TextExtra.class);
			if (ls != null) {
				// collect the distinct users marked in the text (extra type 1)
				Set<Long> uids = new HashSet<>();
				// This loop variable shadows the extra field, so inside the loop extra is a
				// TextExtra, not the JSON string.
				for(TextExtra extra : ls) {
					if (extra.getType() == 1) {
						uids.add(extra.getUserId());
					}
				}
				
				// The HashSet removes repeats, so two type-1 entries for user 12 send uid=12 once.
				// The order of the uid parameters is not defined.
				for (Long uid : uids) {
					params.add(new EntryBean<String, String>("uid", ""
							+ uid));
				}
			}
		}
	}

	@Override
	public String getSubUrl() {
		return "/commentGroupTopic";
	}
}
