/*
 * Requests a group's topics from "/refreshGroupTopic" with only a group id and a page size. It has
 * no last_id or page index, unlike the load-more and page requests.
 */
package com.talrizo.core.protocol.sns.group.topic;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class RefreshGroupTopicRequest extends BaseSnsGetRequest {

    private long groupId;
    private int pageSize;

    public RefreshGroupTopicRequest(Context context, long groupId, int pageSize) {
        super(context);
        this.groupId = groupId;
        this.pageSize = pageSize;
    }

    @Override
    public String getSubUrl() {
        return "/refreshGroupTopic";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Both values are primitives, so both pairs are always sent, for example group_id="3" and
        // page_size="20".
        params.add(new EntryBean<String, String>("group_id", "" + this.groupId));
        params.add(new EntryBean<String, String>("page_size", "" + this.pageSize));
    }

}
