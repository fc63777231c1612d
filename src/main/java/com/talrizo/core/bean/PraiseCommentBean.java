/*
 * Records a user's thanks on a comment, and isThanked reads the thank flag.
 */
package com.talrizo.core.bean;

public class PraiseCommentBean extends BaseBean {

    private long id;
    private long userId;
    private long commentId;
    private int thank;

    public PraiseCommentBean() {
    }

    /**
     * Accepts null: the result is true only when praise is non-null and thank is exactly 1, so 0,
     * 2 or a null bean all give false.
     */
    public static boolean isThanked(PraiseCommentBean praise) {
        return praise != null && praise.getThank() == 1;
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

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public int getThank() {
        return thank;
    }

    public void setThank(int thank) {
        this.thank = thank;
    }
}
