package com.talrizo.customservices;

import android.content.Context;

/**
 * Stand-in for the app's customer-service chat. The real one hands its calls to an outside
 * customer-service SDK that is not served, so no chat screen opens and no message ever arrives:
 * startServiceUI only keeps what a session was asked for, and the unread count stays 0. Only the
 * members the app calls (module.FlowUtil, ShopMainActivity, ShopItemActivity) are here.
 */
public class CustomServiceManager {

    private static final CustomServiceManager INSTANCE = new CustomServiceManager();

    private String avatar;
    private int unreadCount;
    private Session lastSession;

    /** What the app handed over (kept for a test to read) when it asked for the chat screen. */
    public static class Session {
        public final String avatar;
        public final String channel;
        public final long userId;
        public final UserInfoBuilder userInfo;
        public final ConsultConfig config;

        Session(String avatar, String channel, long userId, UserInfoBuilder userInfo, ConsultConfig config) {
            this.avatar = avatar;
            this.channel = channel;
            this.userId = userId;
            this.userInfo = userInfo;
            this.config = config;
        }
    }

    public static CustomServiceManager getInstance() {
        return INSTANCE;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /** Messages from the service not read yet: none, as no service delivers any. */
    public int getUnreadCount() {
        return unreadCount;
    }

    public void startServiceUI(Context context, String channel, long userId, UserInfoBuilder userInfo, ConsultConfig config) {
        lastSession = new Session(avatar, channel, userId, userInfo, config);
    }

    public Session getLastSession() {
        return lastSession;
    }
}
