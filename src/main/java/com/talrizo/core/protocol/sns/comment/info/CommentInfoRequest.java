/*
 * Builds a POST request to /commentInfo that posts a comment on an info item. The constructor
 * fixes every value. prepareParams always sends info_id and comment, and adds to_user_id,
 * to_comment_id, image and imageDesc only when each is non-null. One class therefore covers plain
 * comments, comments aimed at a user or comment, and comments with an image.
 */
package com.talrizo.core.protocol.sns.comment.info;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class CommentInfoRequest extends BaseSnsPostRequest {

    private int infoId;
    private String comment;
    /**
     * Boxed so that null can mean no target user; in that case no to_user_id entry is added.
     */
    Long toUserId ;
    /**
     * Nullable id of the comment being answered, sent as to_comment_id when present.
     */
    Long toCommendId ;
    String image;
    String imageDesc;

    public CommentInfoRequest(Context context, int infoId, Long toUserId, Long toCommendId, String comment, String image, String imageDesc) {
        super(context);
        this.infoId = infoId;
        this.comment = comment;
        this.toUserId = toUserId;
        this.toCommendId = toCommendId;
        this.image = image;
        this.imageDesc = imageDesc;
    }

    @Override
    public String getSubUrl() {
       return "/commentInfo";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {

        params.add(new EntryBean<String, String>("info_id", "" + infoId));
        params.add(new EntryBean<String, String>("comment", comment));

        // toString is reached only after the null check. For example, toUserId 12 with toCommendId
        // null adds to_user_id=12 and no to_comment_id.
        if(toUserId!=null){
            params.add( new EntryBean<String, String>("to_user_id", toUserId.toString()));
        }
        if(toCommendId!=null){
            params.add( new EntryBean<String, String>("to_comment_id", toCommendId.toString()));
        }
        // image and imageDesc are checked separately, so either one can be sent without the other.
        if(image!=null){
            addToParames(params, "image", image);
        }
        if(imageDesc!=null){
            addToParames(params, "imageDesc", imageDesc);
        }

    }
}
