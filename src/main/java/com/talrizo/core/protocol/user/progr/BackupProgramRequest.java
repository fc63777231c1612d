/*
 * Uploads a program backup as a POST to "/backupProgram", sending the caller's content string as
 * the single "content" field.
 */
package com.talrizo.core.protocol.user.progr;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class BackupProgramRequest extends BaseUserPostRequest {
    String content;

    public BackupProgramRequest(Context context, String content) {
        super(context);
        this.content = content;
    }

    @Override
    public String getSubUrl() {
        return "/backupProgram";
    }

    /**
     * The content string is added exactly as given, with no encoding, null or size check here.
     */
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("content", this.content));
    }
}
