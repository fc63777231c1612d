/*
 * Sends a social-account login as a POST to "/qqLogin", carrying qq_id plus optional profile data:
 * username, avatar, sign, gender and adcode. The constructor only stores the values, and
 * prepareParams adds one entry for each value that is non-null. The body can therefore hold
 * anywhere from zero to six entries. WBLoginRequest and WXLoginRequest follow the same pattern
 * with a different id field and endpoint.
 */
package com.talrizo.core.protocol.user.login;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class QQLoginRequest extends BaseUserPostRequest {
    private String adcode;
    private String avatar;
    private String gender;
    private String qq_id;
    private String sign;
    private String username;

    public QQLoginRequest(Context context, String qq_id, String username, String avatar, String sign, String gender, String adcode) {
        super(context);
        this.qq_id = qq_id;
        this.username = username;
        this.avatar = avatar;
        this.sign = sign;
        this.gender = gender;
        this.adcode = adcode;
    }

    public String getSubUrl() {
        return "/qqLogin";
    }

    /**
     * Callers may pass null for any value they lack, and that key is then left out of the request
     * rather than sent empty. Even qq_id is optional at this point.
     */
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        if (this.qq_id != null) {
            params.add(new EntryBean("qq_id", this.qq_id));
        }
        if (this.username != null) {
            params.add(new EntryBean("username", this.username));
        }
        if (this.avatar != null) {
            params.add(new EntryBean("avatar", this.avatar));
        }
        if (this.sign != null) {
            params.add(new EntryBean("sign", this.sign));
        }
        if (this.gender != null) {
            params.add(new EntryBean("gender", this.gender));
        }
        if (this.adcode != null) {
            params.add(new EntryBean("adcode", this.adcode));
        }
    }
}
