/*
 * Sends one info id to "/praiseInfo"; the id is fixed at construction.
 */
package com.talrizo.core.praise;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class PraiseInfoRequest extends SnsPlainAction {
    /**
     * Stored as given, with no check for 0 or negative values.
     */
    private int infoId;

    public PraiseInfoRequest(Context context, int infoId) {
        super(context);
        this.infoId = infoId;

    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsBuffer) {

        // The int is written as decimal text, so 42 becomes "42".
        paramsBuffer.add(new EntryBean<String, String>("info_id", ""+this.infoId));
    }

    @Override
    public String getSubUrl() {
        return "/praiseInfo";
    }
}
