/*
 * Requests the user's total points from the point service. prepareParams is empty, so this class
 * adds no parameters of its own.
 */
package com.talrizo.core.api.user.points;

import android.content.Context;

import com.talrizo.core.api.user.ServicePointRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class TotalPoints extends ServicePointRequest {

    public TotalPoints(Context context) {
        super(context);
    }

    @Override
    public String getSubUrl() {
        return "/getUserTotalPoints";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> parames) {

    }
}
