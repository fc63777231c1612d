/*
 * Holds the four string parts of a sign-in result (uid, session id, nickname and head image) with
 * plain accessors and no checks; each stays null until its setter is called.
 */
package com.talrizo.core.bean;

public class MiSignIn extends BaseBean {

    private String headImg;
    private String uid;
    private String sessionId;
    private String nickName;

    public MiSignIn() {
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
