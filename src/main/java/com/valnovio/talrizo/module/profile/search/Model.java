/*
 * Caches user search results per keyword in a static map shared by all instances, so history
 * outlives any single model. search fetches the first page of pageSize users and replaces that
 * keyword's cached list. loadMore pages on from the last cached user's id and appends to the
 * cached list. Both pass the raw response to the caller's listener after updating the cache,
 * whether or not the request succeeded.
 */
package com.valnovio.talrizo.module.profile.search;

import android.content.Context;

import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.response.UsersResponseBean;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.HttpRequest;
import com.talrizo.core.network.action.HttpResponse;
import com.talrizo.core.network.action.NetworkTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Model extends com.talrizo.core.app.Model {
    /**
     * Number of users asked for on the first page and on each later page.
     */
    static final int pageSize = 20;

    /**
     * Keyed by the exact keyword string. Being static, it is shared across instances.
     */
    private static Map<String, List<UserBean>> users = new ConcurrentHashMap<String, List<UserBean>>();

    /**
     * Returns null for a keyword that never had a successful search.
     */
    public List<UserBean> getHistorySearch(String key) {
        return users.get(key);
    }

    public void search(final Context context, final String keyword, final NetworkTask.INetworkListener<UsersResponseBean> callback) {
        UserManager.getInstance().queryUserRefresh(context, keyword, pageSize,new NetworkTask.INetworkListener<UsersResponseBean>() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response, UsersResponseBean result) {
            // Only a successful response with a non-null user list replaces the cache. Failures
            // keep the old list.
            if (result!=null && result.isSuccess() && result.getUsers()!=null) {
                users.put(keyword, result.getUsers());
            }
            if (callback!=null) {
                callback.actionFinished(request, response, result);
            }
            }
        });
    }

    public void loadMore(final Context context, final String keyword, final NetworkTask.INetworkListener<UsersResponseBean> callback) {
        // Read before the request is sent, so the callback appends to this same list object.
        final List<UserBean> caches = users.get(keyword);
        // The cursor is the id of the last cached user, or 0 when nothing is cached. A cache
        // ending with id 58 sends 58.
        long userId = caches!=null && caches.size() > 0 ? caches.get(caches.size() - 1).getId() : 0l;

        UserManager.getInstance().queryUserLoadMore(context, keyword, userId, pageSize, new NetworkTask.INetworkListener<UsersResponseBean>() {
            @Override
            public void actionFinished(HttpRequest request, HttpResponse response, UsersResponseBean result) {
            if (result!=null && result.isSuccess() && result.getUsers()!=null) {
                // With no cached list, the returned page becomes the cached list.
                if (caches!=null) {
                    caches.addAll(result.getUsers());
                } else {
                    users.put(keyword, result.getUsers());
                }
            }

            if (callback!=null) {
                callback.actionFinished(request, response, result);
            }
            }
        });
    }

}
