/*
 * Searches square feeds at "/searchStSquareFeedPage" by page, a part string, a duration range and
 * a rating type. Every field is boxed or a String, so each filter is optional on its own, and the
 * parameter hook sends only the ones the caller set.
 */
package com.talrizo.core.stsquare.request;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class SearchStSquareFeedPage extends SnsBaseAction {
    /**
     * A null in any of these fields means the matching key is left out of the request.
     */
    Integer pageIndex;
    Integer pageSize;
    String part;
    Integer minDuration;
    Integer maxDuration;
    Integer ratingType;

    public SearchStSquareFeedPage(Context context, Integer pageIndex, Integer pageSize, String part, Integer minDuration, Integer maxDuration, Integer ratingType) {
        super(context);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.part = part;
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
        this.ratingType = ratingType;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        // Each check stands alone. For example, pageIndex 0, pageSize null, minDuration 10 and
        // maxDuration null send only pageIndex=0 and minDuration=10, and nothing here compares
        // minDuration with maxDuration.
        if (this.pageIndex != null)
            ActionRequest.addToParames(params, "pageIndex", "" + pageIndex);
        if (this.pageSize != null)
            ActionRequest.addToParames(params, "pageSize", "" + pageSize);
        // part is already a String, so it is added as is, without the "" + conversion the numeric
        // fields use.
        if (this.part != null)
            ActionRequest.addToParames(params, "part", this.part);
        if (this.minDuration != null)
            ActionRequest.addToParames(params, "minDuration", "" + this.minDuration);
        if (this.maxDuration != null)
            ActionRequest.addToParames(params, "maxDuration", "" + this.maxDuration);
        if (this.ratingType != null)
            ActionRequest.addToParames(params, "ratingType", "" + this.ratingType);
    }

    @Override
    public String getSubUrl() {
        return "/searchStSquareFeedPage";
    }
}
