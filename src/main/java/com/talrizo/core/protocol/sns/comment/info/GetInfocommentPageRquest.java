/*
 * Builds a POST request to /loadInfoCommentPage for one page of comments on an info item. info_id
 * and hot are optional and left out when null. page_index and page_size are primitives, so both
 * are always sent.
 */
package com.talrizo.core.protocol.sns.comment.info;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class GetInfocommentPageRquest extends BaseSnsPostRequest {

    private Integer infoId;
    private int pageIndex;
    private int pageSize;
    private String hot;

    /**
     * Callers can pass this as hot; it is sent unchanged as hot=1.
     */
    public static final String HOT_TRUE = "1";


    public GetInfocommentPageRquest(Context context, Integer infoId, int pageIndex, int pageSize, String hot) {
        super(context);
        this.infoId = infoId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.hot = hot;
    }

    @Override
    public String getSubUrl() {
       return "/loadInfoCommentPage";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Example: infoId 7, pageIndex 2, pageSize 20 and hot HOT_TRUE yield info_id=7,
        // page_index=2, page_size=20 and hot=1. With infoId and hot null, only the two page fields
        // are sent.
        if(infoId!=null){
            params.add(new EntryBean<String, String>("info_id", "" + infoId));
        }

        params.add(new EntryBean<String, String>("page_index", "" + pageIndex));
        params.add(new EntryBean<String, String>("page_size", "" + pageSize));
        if(hot!=null){
            params.add(new EntryBean<String, String>("hot", hot));
        }
    }
}
