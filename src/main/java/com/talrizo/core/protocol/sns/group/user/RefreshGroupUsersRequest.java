/*
 * Builds a GET request to /refreshGroupUsers that asks for one page of a group's users by group id
 * and page size, with no last_id cursor unlike the load-more request.
 */
package com.talrizo.core.protocol.sns.group.user;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class RefreshGroupUsersRequest extends BaseSnsGetRequest {

    private long groupId;
    private int pageSize;

    public RefreshGroupUsersRequest(Context context, long groupId, int pageSize) {
        super(context);
        this.groupId = groupId;
        this.pageSize = pageSize;
    }

    public String getSubUrl() {
        return "/refreshGroupUsers";
    }

    /**
     * Adds exactly two parameters, both as decimal strings.
     */
    protected void prepareParams(Set<EntryBean<String, String>> params) {

        params.add(new EntryBean<String, String>("group_id", "" + groupId));
        params.add(new EntryBean<String, String>("page_size", "" + pageSize));
    }

}
