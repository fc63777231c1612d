/*
 * Comment record extending CommentBean with the int id of the info item it belongs to.
 */
package com.talrizo.core.bean;

public class InfoCommentBean extends CommentBean {

    private int infoId;

    public InfoCommentBean() {
    }

    public int getInfoId() {
        return infoId;
    }

    public void setInfoId(int infoId) {
        this.infoId = infoId;
    }
}
