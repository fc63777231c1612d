/*
 * Builds a POST request to /loadProgramCommentPage for one page of a program's comments.
 * program_id and hot are left out when null. page_index and page_size are primitives and always
 * sent.
 */
package com.talrizo.core.protocol.sns.comment.program;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class GetProgramCommentPageRquest extends BaseSnsPostRequest {

    private Integer programId;
    private int pageIndex;
    private int pageSize;
    private String hot;

    /**
     * Callers can pass this as hot; it is sent unchanged as hot=1.
     */
    public static final String HOT_TRUE = "1";


    public GetProgramCommentPageRquest(Context context, Integer programId, int pageIndex, int pageSize, String hot) {
        super(context);
        this.programId = programId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.hot = hot;
    }

    @Override
    public String getSubUrl() {
       return "/loadProgramCommentPage";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Example: programId 7, pageIndex 2, pageSize 20 and hot HOT_TRUE yield program_id=7,
        // page_index=2, page_size=20 and hot=1. With programId and hot null, only the page fields
        // are sent.
        if(programId!=null){
            params.add(new EntryBean<String, String>("program_id", "" + programId));
        }

        params.add(new EntryBean<String, String>("page_index", "" + pageIndex));
        params.add(new EntryBean<String, String>("page_size", "" + pageSize));
        if(hot!=null){
            params.add(new EntryBean<String, String>("hot", hot));
        }
    }
}
