/*
 * Builds the "/uidLogin" call, which carries a single uid under the key uid.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class UidLoginRequest extends ServiceRequestWithCache {
    String uid;
    public UidLoginRequest(Context context, String uid) {
        super(context);
        this.uid = uid;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> set) {
        // The uid is handed to addToParames with no null or blank check here.
        ActionRequest.addToParames(set, "uid", uid);
    }

    @Override
    public String getSubUrl() {
        return "/uidLogin";
    }
}
