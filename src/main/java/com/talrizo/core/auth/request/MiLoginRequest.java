/*
 * Builds the "/miLogin" call from a mi user id and a session id, sent under the keys mi_uid and
 * session_id.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class MiLoginRequest extends ServiceRequestWithCache {

    public MiLoginRequest(Context context, String miUid, String sessionId) {
        super(context);
        this.miUid = miUid;
        this.sessionId = sessionId;
    }

    private String miUid, sessionId;

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> set) {
        // A null value leaves its key out entirely, while an empty string is still added.
        if (miUid != null) {
            set.add(new EntryBean<>("mi_uid", miUid));
        }
        if (sessionId != null) {
            set.add(new EntryBean<>("session_id", sessionId));
        }
    }

    @Override
    public String getSubUrl() {
        return "/miLogin";
    }
}
