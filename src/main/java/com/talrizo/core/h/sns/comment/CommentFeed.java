/*
 * Posts a comment on a feed to the SNS service. Two constructors fill different optional fields:
 * one sets rating and label, the other sets image and image description, and the rest stay null.
 * prepareParams always sends feed_id and comment and adds each optional value only when it is set.
 * A non-blank extra JSON is also parsed, so the users it mentions go out as separate uid params.
 */
package com.talrizo.core.h.sns.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.TextExtra;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.util.JsonUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommentFeed  extends SnsPlainAction {
    private Long authorId;
    private String extra;
    private long feedId;
    private Long toCommentId;
    private Long toUserId;
    private String comment;
    private String image;
    private String imageDesc;

    private Integer rating;
    private String label;

    /**
     * Leaves image and imageDesc null, so neither is sent; toUserId comes before comment here, but
     * after toCommentId in the other constructor.
     */
    public CommentFeed(Context context, long feedId, Long toUserId, String comment, Long toCommentId, Long authorId, String extra, Integer rating, String label) {
        super(context);
        this.feedId = feedId;
        this.toUserId = toUserId;
        this.comment = comment;
        this.toCommentId = toCommentId;
        this.authorId = authorId;
        this.extra = extra;
        this.rating = rating;
        this.label = label;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("feed_id", "" + this.feedId));
        if (this.toUserId != null) {
            params.add(new EntryBean<String, String>("to_user_id", "" + this.toUserId));
        }
        params.add(new EntryBean<String, String>("comment", this.comment));
        if (this.toCommentId != null) {
            params.add(new EntryBean<String, String>("to_comment_id", "" + this.toCommentId));
        }
        if(this.image != null) {
            ActionRequest.addToParames(params, "image", this.image);
        }
        if(this.imageDesc != null) {
            ActionRequest.addToParames(params, "imageDesc", this.imageDesc);
        }
        if(authorId != null) {
            ActionRequest.addToParames(params, "author_id", authorId + "");
        }
        // An extra that is blank or only whitespace is skipped entirely, so neither extra nor any
        // uid is sent.
        if(this.extra != null && this.extra.trim().length() > 0) {
            ActionRequest.addToParames(params, "extra", this.extra);

            // users mentioned in the extra (type 1) are sent as uid params
            List<TextExtra> extras = JsonUtil.fromJsonStringToList(this.extra, TextExtra.class);
            // If parsing yields null, the raw extra is still sent, just without uid params.
            if(extras != null) {
                // The set removes repeats: type-1 entries with user ids 5, 5 and 7 give one uid=5
                // and one uid=7, in no fixed order.
                Set<Long> uids = new HashSet<Long>();
                for (TextExtra e : extras) {
                    if (e.getType() == 1) {
                        uids.add(e.getUserId());
                    }
                }
                for (Long uid : uids) {
                    params.add(new EntryBean<String, String>("uid", "" + uid));
                }
            }
        }


        if(rating != null) {
            ActionRequest.addToParames(params, "st_rating", "" + rating);
        }
        if(label != null) {
            ActionRequest.addToParames(params, "st_label", "" + label);
        }
    }

    @Override
    public String getSubUrl() {
        return "/commentFeed";
    }

    /**
     * Leaves rating and label null, so st_rating and st_label are omitted.
     */
    public CommentFeed(Context context, long feedId, Long toUserId, Long toCommentId, String comment, String image, String imageDesc, Long authorId, String extra) {
        super(context);
        this.feedId = feedId;
        this.toUserId = toUserId;
        this.comment = comment;
        this.toCommentId = toCommentId;
        this.image = image;
        this.imageDesc = imageDesc;
        this.authorId = authorId;
        this.extra = extra;
    }
}
