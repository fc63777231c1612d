package com.talrizo.core.base;

import android.content.Context;

import com.talrizo.core.bean.EntryBean;

import java.util.Set;

/**
 * A GET to a full URL given by the caller. It is not a common request: no common parameters are
 * added, and the reply is not read as a ResponseBean by the common handler. Any query must already
 * be part of the URL.
 */
public class FixedUrlRequest extends BaseActionRequest {

    public FixedUrlRequest(Context context, String url) {
        super(context);
        setBaseUrl(url);
        setIsCommonRequest(false);
    }

    @Override
    public String getSubUrl() {
        return "";
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
    }
}
