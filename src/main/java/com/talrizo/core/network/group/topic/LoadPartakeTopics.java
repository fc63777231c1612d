/*
 * Loads the topics a user has taken part in, one page at a time, from "/loadPartakeTopics". The
 * paging values are always sent, and the user id only when it is given.
 */
package com.talrizo.core.network.group.topic;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LoadPartakeTopics extends SnsPlainAction {
    
    private Long userId; 
    private int pageIndex;
    private int pageSize;

    public LoadPartakeTopics(Context context, Long userId, int pageIndex, int pageSize) {
        super(context);
        this.userId = userId; 
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Both paging pairs go in one addToParames call as alternating key and value strings; for
        // example, index 2 and size 10 give page_index=2 and page_size=10.
        ActionRequest.addToParames(params, "page_index", ""+this.pageIndex, "page_size", ""+this.pageSize);
        
        // Only the if applies to the next statement despite its indentation; a null userId sends
        // no "user_id".
        if (userId != null)
        ActionRequest.addToParames(params, "user_id", ""+this.userId);
    }

    @Override
    public String getSubUrl() {
        return "/loadPartakeTopics";
    }
    
}
