/*
 * Uploads a timer backup to /backupTimer as one content string supplied by the caller.
 */
package com.talrizo.core.http.request.timer;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.action.service.ServiceRequestWithCache;

import java.util.Set;

public class BackupTimerRequest extends ServiceRequestWithCache {

    private String content;

    public BackupTimerRequest(Context context, String content) {
        super(context);
        this.content = content;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The entry is added directly with no null or empty check, so whatever content holds
        // becomes the value.
        params.add(new EntryBean<>("content", content));
    }

    @Override
    public String getSubUrl() {
        return "/backupTimer";
    }
}
