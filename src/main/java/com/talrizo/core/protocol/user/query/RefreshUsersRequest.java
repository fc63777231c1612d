/*
 * Builds a GET request for the first page of users matching a name. Unlike the load-more request
 * it sends no last_id, only the name and the page size as string parameters.
 */
package com.talrizo.core.protocol.user.query;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserGetRequest;

import java.util.Set;

public class RefreshUsersRequest extends BaseUserGetRequest {
    private String name;
    private int pageSize;

    public RefreshUsersRequest(Context context, String name, int pageSize) {
        super(context);
        this.name = name;
        this.pageSize = pageSize;
    }

    @Override
    public String getSubUrl() {
        return "/refreshUsers";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("name", name));
        // Concatenation turns a page size of 20 into "20", and a negative size passes through
        // unchanged.
        params.add(new EntryBean<String, String>("page_size", ""+pageSize));
    }
}
