/*
 * Posts a caller-supplied JSON string to /backupTimer as the content parameter; the text is sent
 * as given, with no parsing or validation here.
 */
package com.talrizo.core.protocol.user.timer;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class BackupTimerRequest extends BaseUserPostRequest {
    private String jsonContent;

    public BackupTimerRequest(Context context, String jsonContent) {
        super(context);
        this.jsonContent = jsonContent;
    }

    @Override
    public String getSubUrl() {
        return "/backupTimer";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // A null string yields a content entry with a null value.
        params.add(new EntryBean<String, String>("content", jsonContent));
    }
}
