/*
 * Calls /recoverTimer without adding any parameters of its own.
 */
package com.talrizo.core.http.request.timer;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.action.service.ServiceRequestWithCache;

import java.util.Set;

public class RecoverTimerRequest extends ServiceRequestWithCache {

    public RecoverTimerRequest(Context context) {
        super(context);
    }

    /**
     * The empty body leaves the set untouched, so among these classes only the endpoint path
     * distinguishes this request.
     */
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
    }

    @Override
    public String getSubUrl() {
        return "/recoverTimer";
    }
}
