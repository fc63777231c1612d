/*
 * Requests stats for several users at once from "/getUserStatByIds". The caller's collection is
 * kept by reference, so the ids read when the parameters are built are whatever the collection
 * holds at that moment.
 */
package com.talrizo.core.action.social;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;

import java.util.Collection;
import java.util.Set;

public class UserStatsByIds extends SnsBaseAction {

    private Collection<Long> ids;

    public UserStatsByIds(Context appContext, Collection<Long> ids) {
        super(appContext);
        this.ids = ids;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // A null collection sends no "id" entries; otherwise each element adds its own "id" pair,
        // so ids [3, 7] give id=3 and id=7 under the same key.
        if (this.ids != null) {
            for (Long id : this.ids) {
                params.add(new EntryBean<String, String>("id", "" + id));
            }
        }
    }

    @Override
    public String getSubUrl() {
        return "/getUserStatByIds";
    }

}
