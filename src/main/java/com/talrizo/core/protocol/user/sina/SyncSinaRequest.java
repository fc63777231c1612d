/*
 * Posts a list of Sina records: the constructor holds the list until prepareParams serializes it
 * with JsonUtil into one data parameter, added through the inherited addToParames helper.
 */
package com.talrizo.core.protocol.user.sina;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.bean.SinaRecordBean;
import com.talrizo.core.protocol.user.BaseUserPostRequest;
import com.talrizo.core.util.JsonUtil;

import java.util.List;
import java.util.Set;

public class SyncSinaRequest extends BaseUserPostRequest {
    List<SinaRecordBean> sinaRecords;

    public SyncSinaRequest(Context context, List<SinaRecordBean> sinaRecords) {
        super(context);
        this.sinaRecords = sinaRecords;
    }

    @Override
    public String getSubUrl() {
        return "/syncSina";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // A null list adds no data parameter at all, while an empty list is still serialized and
        // sent.
        if(sinaRecords != null){
            addToParames(params,"data",JsonUtil.toJsonString(sinaRecords));
        }
    }
}
