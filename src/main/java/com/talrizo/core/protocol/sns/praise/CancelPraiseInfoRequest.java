/*
 * Builds a POST request to /cancelPraiseInfo that removes a praise from one info item, identified
 * only by its int id.
 */
package com.talrizo.core.protocol.sns.praise;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

/**
 * 根据资讯id取消对资讯的点赞
 */

public class CancelPraiseInfoRequest extends BaseSnsPostRequest {
    private int infoId;

    public CancelPraiseInfoRequest(Context context, int infoId) {
        super(context);
        this.infoId = infoId;
    }

    @Override
    public String getSubUrl() {
        return "/cancelPraiseInfo";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // The int id is sent as its decimal text, so 15 becomes "15".
        params.add(new EntryBean<String, String>("info_id", "" + infoId));
    }
}
