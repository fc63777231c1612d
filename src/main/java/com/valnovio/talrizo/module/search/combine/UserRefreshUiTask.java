/*
 * Main-thread step that replaces the keyword's stored users with the refresh result, then forwards
 * the response to the caller.
 */
package com.valnovio.talrizo.module.search.combine;

import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

class UserRefreshUiTask implements Runnable {
    final UserRefreshCallback owner;
    final UsersResponseBean bean;
    final ActionRequest request;
    final ActionResponse response;

    UserRefreshUiTask(UserRefreshCallback owner, UsersResponseBean bean, ActionRequest request, ActionResponse response) {
        this.owner = owner;
        this.bean = bean;
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        // Only a success resets userPageIndex to 0 and clears the list, so a failed refresh keeps
        // the earlier users; a success with a null user list leaves it empty.
        if (ResponseBean.isSuccess(bean)) {
            CombineSearchCache.CacheEntry cache = owner.owner.getCache(owner.keyword);
            cache.userPageIndex = 0;
            cache.users.clear();
            if (bean.getUsers() != null) {
                cache.users.addAll(bean.getUsers());
            }
        }

        // The caller is notified whether or not the refresh succeeded.
        if (owner.callback != null) {
            owner.callback.actionFinished(request, response, bean);
        }
    }
}
