/*
 * Looks up several users at once at /getUserByIds, adding one id parameter for each element of the
 * given collection.
 */
package com.talrizo.core.api.user2;

import android.content.Context;

import com.talrizo.core.action.service.ServiceRequest;
import com.talrizo.core.bean.EntryBean;

import java.util.Collection;
import java.util.Set;

public class GetUserByIdsRequest extends ServiceRequest {

    private Collection<Long> userIds;
    public GetUserByIdsRequest(Context context, Collection<Long> userIds) {
        super(context);
        this.userIds = userIds;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> paramsSet) {
        // With ids 7 and 8, this adds id=7 and id=8, and a null collection adds none. The entries
        // are built directly instead of going through ActionRequest.addToParames.
        if (userIds != null) {
            for (Long id : userIds) {
                paramsSet.add(new EntryBean("id", "" + id));
            }
        }
    }

    @Override
    public String getSubUrl() {
        return "/getUserByIds";
    }
}
