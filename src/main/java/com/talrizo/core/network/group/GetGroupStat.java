/*
 * Requests statistics for a list of groups: the ids given to the constructor are kept and later
 * each one is added to the parameter set under the same key "group_id", for the path
 * "/getGroupStat".
 */
package com.talrizo.core.network.group;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.List;
import java.util.Set;

public class GetGroupStat extends SnsBaseAction {

    private List<Long> groupIds;

    public GetGroupStat(Context context, List<Long> groupIds) {
        super(context);
        this.groupIds = groupIds;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // A null list and an empty list both end with no group_id entry. Whether repeated ids
        // collapse into one entry depends on how EntryBean defines equality in the Set.
        if (this.groupIds != null) {
            for (Long id : this.groupIds) {
                // A null element in the list makes id.toString() throw NullPointerException.
                params.add(new EntryBean<String, String>("group_id", id.toString()));
            }
        }
    }

    @Override
    public String getSubUrl() {
        return "/getGroupStat";
    }
}
