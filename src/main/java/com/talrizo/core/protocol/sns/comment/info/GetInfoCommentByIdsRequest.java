/*
 * Builds a GET request to /getInfoCommentByIds that names several info comments, adding one "id"
 * entry for each element of the list.
 */
package com.talrizo.core.protocol.sns.comment.info;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsGetRequest;

import java.util.List;
import java.util.Set;

public class GetInfoCommentByIdsRequest extends BaseSnsGetRequest {

    List<Long> ids;
    public GetInfoCommentByIdsRequest(Context context, List<Long> ids) {
        super(context);
        this.ids = ids;
    }

    @Override
    public String getSubUrl() {
       return "/getInfoCommentByIds";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // A null list adds no parameters. A null element throws NullPointerException when it is
        // unboxed to long. For example, ids [3, 9] add id=3 and id=9.
        if(ids!=null){
            for(long id : ids){
                addToParames(params,"id", "" + id);
            }
        }
    }
}
