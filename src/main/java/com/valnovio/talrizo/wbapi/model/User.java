package com.valnovio.talrizo.wbapi.model;

import com.talrizo.core.util.JsonUtil;

/**
 * A Weibo user as the Weibo REST API returns it (users/show and the friends list); only the
 * fields the login and friends screens read.
 */
public class User {

    public String id;
    public String name;
    public String screen_name;
    public String avatar_hd;
    public String avatar_large;
    /** "m", "f" or "n" */
    public String gender;
    public String description;

    /** null when the text is not a user. */
    public static User parse(String json) {
        return JsonUtil.fromJsonString(json, User.class);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar_hd() {
        return avatar_hd;
    }

    public String getAvatar_large() {
        return avatar_large;
    }
}
