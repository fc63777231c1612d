/*
 * Builds a POST request to /praiseInfo that praises one info item, sending its int id as the only
 * parameter.
 */
package com.talrizo.core.protocol.sns.praise;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

/**
 * 资讯点赞
 */

public class PraiseInfoRequest extends BaseSnsPostRequest {

    private int infoId;

    public PraiseInfoRequest(Context context, int infoId) {
        super(context);
        this.infoId = infoId;
    }

    @Override
    public String getSubUrl() {
        return "/praiseInfo";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Uses the same info_id key and decimal form as the cancel-praise and is-praised info
        // requests.
        params.add(new EntryBean<String, String>("info_id","" + infoId));
    }
}
