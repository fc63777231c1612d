/*
 * Builds a POST request to /isInfoPraised that checks whether one info item is praised, given its
 * int id.
 */
package com.talrizo.core.protocol.sns.praise;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

/**
 * 当前登录的用户是否对某个资讯进行了点赞
 */

public class IsInfoPraisedRequest extends BaseSnsPostRequest {

    private int infoId;

    public IsInfoPraisedRequest(Context context, int infoId) {
        super(context);
        this.infoId = infoId;
    }

    @Override
    public String getSubUrl() {
        return "/isInfoPraised";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Uses the info_id key shared with the praise and cancel-praise info requests, so one id
        // value serves all three.
        params.add(new EntryBean<String, String>("info_id","" + infoId));
    }
}
