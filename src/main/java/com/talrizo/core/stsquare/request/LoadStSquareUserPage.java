/*
 * Requests one page from "/loadStSquareUserPage" using camelCase keys ("pageIndex", "pageSize"),
 * unlike the snake_case keys of the tag-feed requests. The paging values are always sent, while
 * the user and feed filters are optional.
 */
package com.talrizo.core.stsquare.request;

import android.content.Context;

import com.talrizo.core.action.request.SnsBaseAction;
import com.talrizo.core.bean.EntryBean;
import com.talrizo.core.network.action.ActionRequest;

import java.util.Set;

public class LoadStSquareUserPage extends SnsBaseAction {
    int pageIndex;
    int pageSize;
    Long userId;
    Long feedId;

    public LoadStSquareUserPage(Context context, int pageIndex, int pageSize, Long userId, Long feedId) {
        super(context);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.userId = userId;
        this.feedId = feedId;
    }

    @Override
    protected void prepareParams(Set<EntryBean<String, String>> params) {
        ActionRequest.addToParames(params, "pageIndex", "" + pageIndex);
        ActionRequest.addToParames(params, "pageSize", "" + pageSize);

        // userId and feedId are boxed so that null means the key is left out. For example, userId
        // 5 with feedId null sends pageIndex, pageSize and userId=5 only.
        if (this.userId != null)
            ActionRequest.addToParames(params, "userId", "" + userId);
        if (this.feedId != null)
            ActionRequest.addToParames(params, "feedId", "" + feedId);
    }

    @Override
    public String getSubUrl() {
        return "/loadStSquareUserPage";
    }

}
