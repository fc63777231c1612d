/*
 * Requests the tag list from "/listStSquareTags". It needs only the context and leaves the
 * parameter set as it was passed in.
 */
package com.talrizo.core.stsquare.request;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class ListStSquareTags extends SnsBaseAction {

    public ListStSquareTags(Context context ) {
        super(context);

    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {

    }

    @Override
    public String getSubUrl() {
        return "/listStSquareTags";
    }
}
