/*
 * Calls "/recommendWeekStSquare" with only the context. Its parameter hook adds no entries of its
 * own.
 */
package com.talrizo.core.stsquare.request;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class RecommendWeekStSquare extends SnsBaseAction {

    public RecommendWeekStSquare(Context context) {
        super(context);

    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
    }

    @Override
    public String getSubUrl() {
        return "/recommendWeekStSquare";
    }
}
