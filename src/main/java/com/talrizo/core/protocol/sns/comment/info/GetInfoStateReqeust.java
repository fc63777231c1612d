/*
 * Builds a GET request to /getInfoStat for one info item. Its int id is fixed at construction and
 * always sent as info_id.
 */
package com.talrizo.core.protocol.sns.comment.info;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.Set;

public class GetInfoStateReqeust extends BaseSnsGetRequest {

    private int infoId;


    public GetInfoStateReqeust(Context context, int infoId) {
        super(context);
        this.infoId = infoId;
    }

    @Override
    public String getSubUrl() {
       return "/getInfoStat";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // For example, infoId 15 is sent as info_id=15.
        params.add(new EntryBean<String, String>("info_id", "" + infoId));
    }
}
