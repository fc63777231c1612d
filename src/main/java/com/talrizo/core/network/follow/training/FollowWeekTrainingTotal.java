/*
 * Builds a request for the path "/followsWeekTrainingTotal" that adds no parameters; prepareParams
 * leaves the given set unchanged and getSubUrl returns the fixed path.
 */
package com.talrizo.core.network.follow.training;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class FollowWeekTrainingTotal extends SnsBaseAction {
    public FollowWeekTrainingTotal(Context context) {
        super(context);
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
    }

    @Override
    public String getSubUrl() {
        return "/followsWeekTrainingTotal";
    }
}
