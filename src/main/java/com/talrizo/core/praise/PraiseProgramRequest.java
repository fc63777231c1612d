/*
 * Sends one program id to "/praiseProgram"; the id is fixed at construction.
 */
package com.talrizo.core.praise;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class PraiseProgramRequest extends SnsPlainAction {
    /**
     * Kept exactly as passed; no check excludes 0 or negative ids.
     */
    private int programId;

    public PraiseProgramRequest(Context context, int programId) {
        super(context);

        this.programId = programId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsBuffer) {

        // The int is added as decimal text under "program_id", so 7 becomes "7".
        paramsBuffer.add(new EntryBean<String, String>("program_id", ""+this.programId));

    }

    @Override
    public String getSubUrl() {
        return "/praiseProgram";
    }
}
