/*
 * Builds the "/miRegister" call. It sends the same mi_uid and session_id as MiLoginRequest, plus
 * username, avatar, mobile and code. The constructor stores all six values, and prepareParams adds
 * each one that is non-null.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class MiRegisterRequest extends ServiceRequestWithCache {

    public MiRegisterRequest(Context context, String miUid, String sessionId, String username, String avatar, String mobile,
                             String code) {
        super(context);
        this.miUid = miUid;
        this.sessionId = sessionId;
        this.username = username;
        this.avatar = avatar;
        this.mobile = mobile;
        this.code = code;

    }

    /**
     * The field order differs from the constructor's parameter order. Only the named assignments
     * decide which value lands in which field.
     */
    private String miUid, sessionId, mobile, avatar, username, code;

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> set) {
        // For example, with mobile and code null, exactly four keys are added: mi_uid, session_id,
        // username and avatar.
        if (miUid != null) {
            set.add(new EntryBean<>("mi_uid", miUid));
        }
        if (sessionId != null) {
            set.add(new EntryBean<>("session_id", sessionId));
        }
        if (username != null) {
            set.add(new EntryBean<>("username", username));
        }
        if (avatar != null) {
            set.add(new EntryBean<>("avatar", avatar));
        }
        if (mobile != null) {
            set.add(new EntryBean<>("mobile", mobile));
        }
        if (code != null) {
            set.add(new EntryBean<>("code", code));
        }
    }

    @Override
    public String getSubUrl() {
        return "/miRegister";
    }
}
