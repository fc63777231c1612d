/*
 * Builds a POST request to /delMessage that removes one item identified by the id given to the
 * constructor.
 */
package com.talrizo.core.protocol.sns.message;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class DeleteMessageRequest extends BaseSnsPostRequest {

    private long feedId;

    public DeleteMessageRequest(Context context, long feedId) {
        super(context);
        this.feedId = feedId;
    }

    public String getSubUrl() {

        return "/delMessage";
    }

    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The stored feedId goes out under the parameter name id, not feed_id.
        params.add(new EntryBean<String, String>("id", "" + feedId));
    }

}
