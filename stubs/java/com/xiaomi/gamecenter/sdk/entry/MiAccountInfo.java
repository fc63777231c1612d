/*
 * Stand-in for the Xiaomi game center SDK (com.xiaomi.gamecenter.sdk), which Maven Central does not serve. Only the
 * members the project calls; written from the project's caller (com.talrizo.libmiuni.MiUniHelper).
 */
package com.xiaomi.gamecenter.sdk.entry;

/** The account a login gave. */
public class MiAccountInfo {
    private final String uid;
    private final String sessionId;
    private final String nickName;
    private final String headImg;

    public MiAccountInfo(String uid, String sessionId, String nickName, String headImg) {
        this.uid = uid;
        this.sessionId = sessionId;
        this.nickName = nickName;
        this.headImg = headImg;
    }

    public String getUid() {
        return uid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImg() {
        return headImg;
    }
}
