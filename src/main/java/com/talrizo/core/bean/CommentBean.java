/*
 * Holds one comment, which may carry an image and may point to the comment or user it replies to.
 * The extra JSON string and its parsed TextExtra list are kept in step only by setExtra, which
 * parses the string into extraObj at once. deleted is an int flag, where 1 marks a removed
 * comment.
 */
package com.talrizo.core.bean;

import com.talrizo.core.util.JsonUtil;
import java.util.List;
import org.codehaus.jackson.annotate.JsonIgnore;

public class CommentBean extends BaseBean {

    private String comment;
    private String image;
    private String imageDesc;
    /**
     * toCommentId and toUserId are Longs, so they can stay null when unset, unlike the primitive
     * id and userId, which default to 0.
     */
    private Long toCommentId;
    private long id;
    private long userId;
    private int praiseCount;
    private boolean praised;
    private int stRating;
    private long createTime;
    private String stLabel;
    private List<TextExtra> extraObj;
    private int deleted;
    private Long toUserId;

    public CommentBean() {
    }

    /** Parsed from extra when extra is set. */
    @JsonIgnore
    public List<TextExtra> getExtraObj() {
        // Returns the list built by the most recent setExtra call, or null if setExtra was never
        // called.
        return extraObj;
    }

    public static boolean isDelete(CommentBean comment) {
        // A null comment counts as deleted, so callers can skip it without a separate null check.
        // Any deleted value other than 1, such as 0 or 2, counts as present.
        return comment == null || comment.getDeleted() == 1;
    }
    private String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
        // The string is parsed on each call, so extraObj matches extra right after this call. What
        // a null or malformed string yields is up to JsonUtil.
        this.extraObj = JsonUtil.fromJsonStringToList(extra, TextExtra.class);
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageDesc() {
        return imageDesc;
    }

    public void setImageDesc(String imageDesc) {
        this.imageDesc = imageDesc;
    }

    public Long getToCommentId() {
        return toCommentId;
    }

    public void setToCommentId(Long toCommentId) {
        this.toCommentId = toCommentId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public boolean isPraised() {
        return praised;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }

    public int getStRating() {
        return stRating;
    }

    public void setStRating(int stRating) {
        this.stRating = stRating;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getStLabel() {
        return stLabel;
    }

    public void setStLabel(String stLabel) {
        this.stLabel = stLabel;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public Long getToUserId() {
        return toUserId;
    }

    public void setToUserId(Long toUserId) {
        this.toUserId = toUserId;
    }
}
