/*
 * Builds a GET request to /getInfoStats that covers several info items, with one info_id entry for
 * each list element.
 */
package com.talrizo.core.protocol.sns.comment.info;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.List;
import java.util.Set;

public class GetInfoStatesReqeust extends BaseSnsGetRequest {

    private List<Integer> infoIds;


    public GetInfoStatesReqeust(Context context, List<Integer> infoIds) {
        super(context);
        this.infoIds = infoIds;
    }

    @Override
    public String getSubUrl() {
       return "/getInfoStats";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // A null list sends nothing. Elements are concatenated rather than unboxed, so a null
        // element becomes the text "null". For example, [4, 8] give info_id=4 and info_id=8.
        if(infoIds!=null){
            for(Integer id : infoIds){
                params.add(new EntryBean<String, String>("info_id", "" + id));
            }
        }
    }
}
