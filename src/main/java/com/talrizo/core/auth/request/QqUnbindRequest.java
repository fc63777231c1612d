/*
 * Requests "/qqUnbind" with no parameters of its own. prepareParams is empty, so it adds nothing
 * to the set it is given.
 */
package com.talrizo.core.auth.request;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequestWithCache;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class QqUnbindRequest extends ServiceRequestWithCache {
    public QqUnbindRequest(Context context) {
        super(context);
    }

    @Override
    public String getSubUrl() {
        return "/qqUnbind";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> set) {
    }
}
