/*
 * Builds a POST request to /commentProgram that posts a comment on a program. program_id and
 * comment are always sent. to_user_id, to_comment_id, image and imageDesc are added only when each
 * is non-null. The same class therefore serves plain comments, comments aimed at a user or
 * comment, and comments carrying an image.
 */
package com.talrizo.core.protocol.sns.comment.program;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

/**
 * 课程评价
 */
public class CommentProgramRequest extends BaseSnsPostRequest {

    private int programId;
    private String comment;
    /**
     * Boxed so that null can stand for no target user; no to_user_id is sent then.
     */
    private Long toUserId ;
    /**
     * Nullable id of the comment being answered, sent as to_comment_id only when set.
     */
    private Long toCommentId ;
    private String image;
    private String imageDesc;

    public CommentProgramRequest(Context context, int programId, Long toUserId, Long toCommentId, String comment, String image, String imageDesc) {
        super(context);
        this.programId = programId;
        this.comment = comment;
        this.toUserId = toUserId;
        this.toCommentId = toCommentId;
        this.image = image;
        this.imageDesc = imageDesc;
    }

    @Override
    public String getSubUrl() {
       return "/commentProgram";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {

        params.add(new EntryBean<String, String>("program_id", "" + programId));
        params.add(new EntryBean<String, String>("comment", comment));

        // toString runs only after the null check. For example, toUserId 12 with toCommentId null
        // adds to_user_id=12 and no to_comment_id.
        if(toUserId!= null){
            params.add( new EntryBean<String, String>("to_user_id", toUserId.toString()));
        }
        if(toCommentId != null){
            params.add( new EntryBean<String, String>("to_comment_id", toCommentId.toString()));
        }
        // image and imageDesc are tested independently, so either can be sent alone.
        if(image!=null){
            addToParames(params, "image", image);
        }
        if(imageDesc!=null){
            addToParames(params, "imageDesc", imageDesc);
        }

    }
}
