/*
 * Requests recovery of a stored program with a POST to "/recoverProgram", and takes nothing but a
 * Context.
 */
package com.talrizo.core.protocol.user.progr;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;

import java.util.Set;

public class RecoverProgramRequest extends BaseUserPostRequest {
    public RecoverProgramRequest(Context context) {
        super(context);
    }

    @Override
    public String getSubUrl() {
        return "/recoverProgram";
    }

    /**
     * Adds no entries, so this request contributes no fields of its own.
     */
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
    }
}
