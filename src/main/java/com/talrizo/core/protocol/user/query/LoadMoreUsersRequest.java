/*
 * Builds a GET request for the next page of users matching a name, starting after a known id. The
 * constructor keeps all three values, and prepareParams renders them as string parameters.
 */
package com.talrizo.core.protocol.user.query;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.user.BaseUserGetRequest;

import java.util.Set;

public class LoadMoreUsersRequest extends BaseUserGetRequest {
    private String name;
    private long lastId;
    private int pageSize;

    public LoadMoreUsersRequest(Context context, String name, long lastId, int pageSize) {
        super(context);
        this.name = name;
        this.lastId = lastId;
        this.pageSize = pageSize;
    }

    @Override
    public String getSubUrl() {
        return "/loadMoreUsers";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("name", name));
        // Numbers are turned into strings by concatenation, e.g. pageSize 20 and lastId 1234
        // become "20" and "1234".
        params.add(new EntryBean<String, String>("page_size", ""+pageSize));
        params.add(new EntryBean<String, String>("last_id", ""+lastId));
    }
}
