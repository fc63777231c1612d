/*
 * Requests one page of a feed's comments by page index and size, optionally filtered by type and
 * hot. page_index and page_size are always sent, while feed_id, type and hot are added only when
 * non-null.
 */
package com.talrizo.core.h.sns.comment;

import android.content.Context;

import com.talrizo.core.action.request.SnsPlainAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LoadFeedCommentPage extends SnsPlainAction {

    private Long feedId;
    private int pageIndex;
    private int pageSize;

    Integer type;

    private String hot;

    public LoadFeedCommentPage(Context context, Long feedId, int pageIndex, int pageSize, Integer type, String hot) {
        super(context);
        this.feedId = feedId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.type = type;
        this.hot = hot;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // feedId is boxed so it can be left out; a null id sends no feed_id at all.
        if (this.feedId != null) {
            params.add(new EntryBean<String, String>("feed_id", "" + this.feedId));
        }
        params.add(new EntryBean<String, String>("page_index", "" + this.pageIndex));
        params.add(new EntryBean<String, String>("page_size", "" + this.pageSize));
        if(type != null) {
            ActionRequest.addToParames(params, "type", "" + type);
        }
        // hot is sent verbatim; e.g. pageIndex 2, pageSize 20 and hot "1" give page_index=2,
        // page_size=20 and hot=1.
        if(hot != null) {
            params.add(new EntryBean<String, String>("hot", hot));
        }
    }

    @Override
    public String getSubUrl() {
        return "/loadFeedCommentPage";
    }
}
