/*
 * Builds a POST request to the SNS /loadFeedCommentPage endpoint for one page of comments,
 * addressed by page index and size, with an optional feed id and hot filter.
 */
package com.talrizo.core.protocol.sns.comment.feed;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.sns.BaseSnsPostRequest;

import java.util.Set;

public class GetFeedCommentsRequest extends BaseSnsPostRequest {
    /**
     * Value callers can pass as hot; any other non-null string is also sent unchanged.
     */
    public static final String HOT_TRUE = "1";
    private Long feedId;

    private int pageIndex;

    private int pageSize;
    private String hot;

    public GetFeedCommentsRequest(Context activity, Long feedId, int pageIndex, int pageSize, String hot) {
	super(activity);
	this.feedId = feedId;
	this.pageIndex = pageIndex;
	this.pageSize = pageSize;
	this.hot = hot;
    }

    @Override
    public String getSubUrl() {
	return "/loadFeedCommentPage";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
	// A null feedId leaves feed_id out instead of sending the string "null".
	if (this.feedId != null)
	    params.add(new EntryBean<String, String>("feed_id", "" + this.feedId));
	
	// Page index and size are always sent, e.g. 0 and 20 become "0" and "20".
	params.add(new EntryBean<String, String>("page_index", "" + this.pageIndex));
	params.add(new EntryBean<String, String>("page_size", "" + this.pageSize));
	
	// A null hot omits the parameter, and passing HOT_TRUE sends hot="1".
	if (this.hot != null)
		params.add(new EntryBean<String, String>("hot", hot));
    
    }
}
