/*
 * Holds a short user record: avatar, username and id, with coach and oldFriend as strings. In
 * UserBean these two are Integer flags that static helpers test for 1, but here they are raw
 * strings and nothing interprets them.
 */
package com.talrizo.core.bean;

public class UserInfo extends BaseBean {

    private String avatar;
    private String username;
    private long id;
    private String coach;
    private String oldFriend;

    public UserInfo() {
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCoach() {
        return coach;
    }

    public void setCoach(String coach) {
        this.coach = coach;
    }

    public String getOldFriend() {
        return oldFriend;
    }

    public void setOldFriend(String oldFriend) {
        this.oldFriend = oldFriend;
    }
}
