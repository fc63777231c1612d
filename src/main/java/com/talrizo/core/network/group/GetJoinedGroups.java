/*
 * Asks "/getJoinedGroups" for the groups of one user, sending the user id held since construction
 * as the "user_id" parameter.
 */
package com.talrizo.core.network.group;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Set;

public class GetJoinedGroups extends SnsBaseAction {

    private long userId;

    public GetJoinedGroups(Context context, long userId) {
        super(context);
        this.userId = userId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The primitive long is always sent, including 0. Concatenation gives its decimal text, so
        // 7 becomes "7".
        params.add(new EntryBean<String, String>("user_id", "" + this.userId));
    }

    @Override
    public String getSubUrl() {
        return "/getJoinedGroups";
    }
}
