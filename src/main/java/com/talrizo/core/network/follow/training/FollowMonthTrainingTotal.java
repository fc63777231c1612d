/*
 * Builds a request for the path "/followsMonthTrainingTotal" that sends no parameters of its own;
 * prepareParams leaves the given set untouched, so only what SnsBaseAction supplies goes with it.
 */
package com.talrizo.core.network.follow.training;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class FollowMonthTrainingTotal extends SnsBaseAction {
    public FollowMonthTrainingTotal(Context context) {
        super(context);
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
    }

    @Override
    public String getSubUrl() {
        return "/followsMonthTrainingTotal";
    }
}
