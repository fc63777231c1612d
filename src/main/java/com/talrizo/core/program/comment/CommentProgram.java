/*
 * Builds a request that posts a comment on a program. The constructor stores every value, and
 * prepareParams turns them into name/value entries. The program id and comment text are always
 * added. The reply targets, image and image description are added only when non-null. The extra
 * JSON is added only when it has non-blank text, along with one "uid" entry for each distinct user
 * id taken from its type-1 entries.
 */
package com.talrizo.core.program.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.TextExtra;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.util.JsonUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommentProgram extends SnsPlainAction {

	private int programId;
	private String comment;
	private Long toUserId;
	private Long toCommentId;
	private String image;
	private String imageDesc;
	private String extra;

	public CommentProgram(Context context, int programId, Long toUserId, Long toCommentId, String comment, String image, String imageDesc, String extra) {
		super(context);
		this.programId = programId;
		this.comment = comment;
		this.toUserId = toUserId;
		this.toCommentId = toCommentId;
		this.image = image;
		this.imageDesc = imageDesc;
		this.extra = extra;
	}
	
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramSet) {
    	paramSet.add(new EntryBean<String, String>("program_id", programId+""));
    	paramSet.add(new EntryBean<String, String>("comment", comment));
    	if(toUserId != null) {
    		paramSet.add(new EntryBean<String, String>("to_user_id", toUserId.toString()));
    	}
        if(toCommentId != null) {
            paramSet.add(new EntryBean<String, String>("to_comment_id", toCommentId.toString()));
        }
    	if(image != null) {
    		ActionRequest.addToParames(paramSet, "image", image);
    	}
    	if(imageDesc != null) {
    		ActionRequest.addToParames(paramSet, "imageDesc", imageDesc);
    	}
    	// The trimmed-length check skips whitespace-only text as well as null, so "   " sends
    	// neither extra nor any uid entry.
    	if(extra != null && extra.trim().length() > 0) {
    		ActionRequest.addToParames(paramSet, "extra", extra);

			List<TextExtra> textExtras = JsonUtil.fromJsonStringToList(extra, TextExtra.class);
			// If the JSON parses to null, extra has already been added, but no uid entries follow.
			if(textExtras != null) {
				// The HashSet drops repeats. For example, type-1 entries naming user 5 twice and
				// user 9 once produce two uid entries, in no fixed order.
				Set<Long> uids = new HashSet<Long>();
				for(TextExtra te : textExtras) {
					if(te.getType() == 1) {
						uids.add(te.getUserId());
					}
				}
				for(Long uid : uids) {
					paramSet.add(new EntryBean<String, String>("uid", uid + ""));
				}
			}
    	}
    }

	@Override
	public String getSubUrl() {
		return "/commentProgram";
	}
}
