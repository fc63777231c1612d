/*
 * Main-thread step that appends one later page of user results to the keyword's entry, then
 * forwards the response to the caller.
 */
package com.valnovio.talrizo.module.search.combine;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

class UserLoadMoreUiTask implements Runnable {
    final UserLoadMoreCallback owner;
    final UsersResponseBean bean;
    final ActionRequest request;
    final ActionResponse response;

    UserLoadMoreUiTask(UserLoadMoreCallback owner, UsersResponseBean bean, ActionRequest request, ActionResponse response) {
        this.owner = owner;
        this.bean = bean;
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        // Never clears: on success the users go after whatever earlier pages stored, and
        // userPageIndex becomes this page. Example: a refresh then pageIndex 1 leaves both pages
        // and an index of 1. A failed page changes nothing.
        if (ResponseBean.isSuccess(bean)) {
            CombineSearchCache.CacheEntry cache = owner.owner.getCache(owner.keyword);
            cache.userPageIndex = owner.pageIndex;
            if (bean.getUsers() != null) {
                cache.users.addAll(bean.getUsers());
            }
        }

        // Forwarded on failure as well.
        if (owner.callback != null) {
            owner.callback.actionFinished(request, response, bean);
        }
    }
}
