/*
 * Builds a GET request to the /loadMoreGroupUsers sub-URL for one group. It carries the group id,
 * a last_id cursor and a page size; the constructor stores the three values and prepareParams
 * later reads them.
 */
package com.talrizo.core.protocol.sns.group.user;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class LoadMoreGroupUsersRequest extends BaseSnsGetRequest {

    private long groupId;
    private long lastId;
    private int pageSize;

    public LoadMoreGroupUsersRequest(Context context, long groupId, long lastId, int pageSize) {
        super(context);
        this.groupId = groupId;
        this.lastId = lastId;
        this.pageSize = pageSize;
    }

    public String getSubUrl() {
        return "/loadMoreGroupUsers";
    }

    /**
     * Each value is sent as decimal text, e.g. a groupId of 7 becomes "7".
     */
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        params.add(new EntryBean<String, String>("group_id", "" + groupId));
        params.add(new EntryBean<String, String>("last_id", "" + lastId));
        params.add(new EntryBean<String, String>("page_size", "" + pageSize));
    }

}
