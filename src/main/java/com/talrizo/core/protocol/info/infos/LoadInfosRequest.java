/*
 * Builds a POST request to /loadInfos for one page of infos chosen by page index and size,
 * optionally filtered by search key, category and author. An optional filter is omitted entirely
 * when it is null or blank instead of being sent empty.
 */
package com.talrizo.core.protocol.info.infos;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.protocol.info.BaseInfoPostRequest;

import java.util.Set;

public class LoadInfosRequest extends BaseInfoPostRequest {

    private String key;
    private String cat;
    private int pageIndex;
    private int pageSize;
    /**
     * Boxed so that null can mean no author filter.
     */
    Long autherId;

    public LoadInfosRequest(Context activity, String key, String cat, int pageIndex, int pageSize, Long autherId) {
	super(activity);
	this.key = key;
	this.cat = cat;
	this.pageIndex = pageIndex;
	this.pageSize = pageSize;
	this.autherId = autherId;
    }

    @Override
    public String getSubUrl() {
	return "/loadInfos";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
	// Whitespace-only keys are skipped, but a key that passes is sent untrimmed, so " news " goes
	// out with its spaces.
	if (this.key != null && this.key.trim().length() > 0) {
	    addToParames(params, "key", this.key);
	}

	// The paging values are always sent, as two key/value pairs in one call.
	addToParames(params, "page_index", "" + this.pageIndex, "page_size", "" + this.pageSize);

	if (this.cat != null && this.cat.trim().length() > 0) {
	    addToParames(params, "cat", this.cat);
	}

	// An author id of 42 is sent as "42".
	if (this.autherId != null) {
	    addToParames(params, "author_id", "" + this.autherId);
	}
    }

}
