/*
 * Builds a GET request to /getUserStatByIds that asks about several users at once, sending each id
 * as a repeated id parameter.
 */
package com.talrizo.core.protocol.sns.user;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.List;
import java.util.Set;

public class GetUserStatesRequest extends BaseSnsGetRequest {

    private List<Long> userIds;

    public GetUserStatesRequest(Context context, List<Long> userIds) {
        super(context);
        this.userIds = userIds;
    }

    @Override
    public String getSubUrl() {
        return "/getUserStatByIds";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // A null list adds no parameters, and an empty list adds none either; a null element
        // inside the list is sent as the text null.
        if (userIds != null) {
            for (Long u : userIds) {
                params.add(new EntryBean<String, String>("id", "" + u));
            }
        }
    }

}
