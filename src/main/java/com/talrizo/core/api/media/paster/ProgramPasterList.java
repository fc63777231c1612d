/*
 * An InfoBaseAction request for the listProgramPasters path. prepareParams adds nothing, so the
 * request sends no parameters of its own.
 */
package com.talrizo.core.api.media.paster;

import android.content.Context;

import com.talrizo.core.api.media.InfoBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class ProgramPasterList extends InfoBaseAction {

    public ProgramPasterList(Context context) {
        super(context);
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> parames) {
    }


    @Override
    public String getSubUrl() {
        return "/listProgramPasters";
    }

}
