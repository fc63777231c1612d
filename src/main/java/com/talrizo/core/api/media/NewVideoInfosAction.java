/*
 * Info service request for the getNewVideoInfos path that adds no query fields of its own.
 */
package com.talrizo.core.api.media;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class NewVideoInfosAction extends InfoBaseAction {


    public NewVideoInfosAction(Context context) {
        super(context);

    }

    @Override
    public String getSubUrl() {
        return "/getNewVideoInfos";
    }

    /**
     * Leaves params untouched, so this action adds no fields to the request.
     */
    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {

    }
}
