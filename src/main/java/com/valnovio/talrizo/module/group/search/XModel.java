/*
 * Searches group topics by keyword and keeps the results per keyword in static maps, so earlier
 * searches are shared across instances and can be shown again through getHistorySearch. search
 * loads page 0 and replaces the cached list, while loadMore requests the page after the last one
 * loaded and appends to it. After either request, checkUsers fetches the authors of the new topics
 * and notifies with WHAT_USER_UPDATE when the user fetch reports a refresh. A non-null callback
 * gets the raw server result whether or not the cache changed.
 */
package com.valnovio.talrizo.module.group.search;

import android.content.Context;

import com.talrizo.core.app.Model;
import com.talrizo.core.bean.GroupTopicBean;
import com.talrizo.core.bean.GroupTopicsResponseBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class XModel extends Model {
    /**
     * Number of topics requested per page.
     */
    public static final int pageSize = 20;
    /**
     * What-code sent with notifyModelUpdate when topic authors were refreshed.
     */
    public static final int WHAT_USER_UPDATE = 1;

    /**
     * Topics per keyword, static and concurrent so every instance shares them.
     */
    private static Map<String, List<GroupTopicBean>> topics = new ConcurrentHashMap<String, List<GroupTopicBean>>();
    /**
     * Last page index loaded per keyword.
     */
    private static Map<String, Integer> indexs = new ConcurrentHashMap<String, Integer>();

    /**
     * Returns the cached list itself, or null if the keyword never had a successful search.
     */
    public List<GroupTopicBean> getHistorySearch(String keyword) {
        return topics.get(keyword);
    }

    public void search(final Context context, final String keyword, final ActionTask.ResultCallback<GroupTopicsResponseBean> callback) {
        GroupManager.getInstance().searchTopics(context, keyword, 0, pageSize, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean result) {
                if (result != null && result.isSuccess()) {
                    if (result.getGroupTopics() != null) {
                        // A successful search with a non-null topic list replaces any earlier
                        // results for the keyword and resets its page to 0.
                        topics.put(keyword, result.getGroupTopics());
                        indexs.put(keyword, 0);
                        checkUsers(context, result.getGroupTopics());
                    }
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        });

    }

    public void loadMore(final Context context, final String keyword, final ActionTask.ResultCallback<GroupTopicsResponseBean> callback) {
        final List<GroupTopicBean> caches = topics.get(keyword);
        final Integer cacheIndex = indexs.get(keyword);
        // Picks the page to request: one past the stored index if there is one, otherwise one
        // derived from the cached count. For example, 40 cached topics gives page 2, and no cache
        // gives page 0.
        final int fromPage = cacheIndex != null ? cacheIndex+1 : (caches!=null? caches.size()/pageSize : 0);
        GroupManager.getInstance().searchTopics(context, keyword, fromPage, pageSize, new ActionTask.ResultCallback<GroupTopicsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, GroupTopicsResponseBean result) {
                if (result != null && result.isSuccess() && result.getGroupTopics() != null) {
                    if (caches != null) {
                        // Appends into the cached list in place, so a list handed out earlier by
                        // getHistorySearch grows too.
                        caches.addAll(result.getGroupTopics());
                    }
                    else {
                        topics.put(keyword, result.getGroupTopics());
                    }
                    // The index advances only on success, so a failed loadMore retries the same
                    // page next time.
                    indexs.put(keyword, fromPage);
                    checkUsers(context, result.getGroupTopics());
                }
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        });
    }

    /**
     * Collects the author id of each topic, duplicates included, and passes them to fetchUsers;
     * only a true refresh flag triggers a notification.
     */
    private void checkUsers(Context context, List<GroupTopicBean> caches) {
        if (caches != null) {
            List<Long> userIds = new ArrayList<Long>();
            for (GroupTopicBean topic:caches) {
                userIds.add(topic.getUserId());
            }
            UserManager.getInstance().fetchUsers(context, userIds, new ActionTask.DualResultCallback<List<UserBean>, Boolean>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, List<UserBean> result1, Boolean refresh) {
                    if (refresh!=null && refresh.booleanValue()) {
                        notifyModelUpdate(WHAT_USER_UPDATE);
                    }
                }
            });
        }
    }

}
