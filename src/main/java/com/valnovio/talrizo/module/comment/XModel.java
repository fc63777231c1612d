/*
 * Holds the shared state for the comment list models of each source type: a regular list and a hot
 * list for one source id, both guarded by the instance lock. Total counts live in a static map
 * shared by all instances, so models of the same class and source read the same total. Subclasses
 * fill the lists from their manager's cache or from network pages, then call updateUsers. That
 * method collects user ids under the lock and fetches the users outside it. The constructor
 * registers for the comment-update notification, which is passed on to the subclass's
 * onCommentUpdate.
 */
package com.valnovio.talrizo.module.comment;

import android.content.Context;

import com.talrizo.core.app.Model;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

abstract class XModel<T extends CommentBean> extends Model implements NotificationCenter.NotificationListener{
    /**
     * Page size that subclasses send with every regular and hot request.
     */
    static final int pageSize = 20;
    /**
     * getHotItems returns at most this many entries, and hasMoreHot is true only when more than
     * this many are held.
     */
    static final int hotSize = 3;

    /**
     * Keyed by prefix, class simple name and source id, e.g. "all_FeedModel_42", so different
     * source types with the same id keep separate totals.
     */
    private static Map<String, Long> counts = new ConcurrentHashMap<String, Long>();

    private List<T> items;
    private List<T> hotItems;
    long srcId;
    Long fromId;

    XModel(long srcId, Long fromId) {
        this.items = new ArrayList<T>();
        this.hotItems = new ArrayList<T>();
        this.srcId = srcId;
        this.fromId = fromId;
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_COMMENT_UPDATE");
    }

    /**
     * Returns a copy made under the lock, so callers can iterate it while the model's list is
     * replaced or appended to.
     */
    public synchronized List<T> getItems() {
        List<T> items = new ArrayList<T>();
        for(T f : this.items) {
            items.add(f);
        }
        return items;
    }

    /**
     * A null or empty argument leaves the list empty; otherwise the model keeps the caller's list
     * object itself, and later addItems calls append to that same list.
     */
    public synchronized void setItems(final List<T> items) {
        this.items.clear();
        if (items!=null && !items.isEmpty()) {
            this.items = items;
        }
    }

    public synchronized void addItems(final List<T> items) {
        if (items!=null && !items.isEmpty()) {
            this.items.addAll(items);
        }
    }

    public void setAllItemsCount(long allItemsCount) {
        counts.put("all_" + getClass().getSimpleName() + "_" + srcId, allItemsCount);
    }

    /**
     * Returns 0 when no total has been stored for this class and source.
     */
    public long getAllItemsCount() {
        Long c = counts.get("all_" + getClass().getSimpleName() + "_" + srcId);
        return c != null ? c : 0;
    }

    /**
     * Paging cursor: the id of the last loaded comment; otherwise fromId + 1 when a start comment
     * was given (fromId 500 gives 501); otherwise 0.
     */
    public synchronized long getLastId() {
        return items != null && items.size() > 0 ? items.get(items.size() - 1).getId() : (fromId != null ? (fromId + 1) : 0);
    }

    /**
     * Follows the same rule as setItems: an empty or null list clears the hot list, and a
     * non-empty one is kept by reference.
     */
    public synchronized void setHotItems(final List<T> items) {
        hotItems.clear();
        if (items!=null && !items.isEmpty()) {
            hotItems = items;
        }
    }

    /**
     * Takes the first hotSize entries in order; with five hot comments held, the first three are
     * returned.
     */
    public synchronized List<T> getHotItems() {
        List<T> items = new ArrayList<T>();
        for(int i = 0 ; i < hotItems.size() && items.size() < hotSize ; i++) {
            T f = hotItems.get(i);
            items.add(f);
        }
        return items;
    }

    public void setAllHotItemsCount(long allItemsCount) {
        counts.put("all_hot_" + getClass().getSimpleName() + "_" + srcId, allItemsCount);
    }

    public long getAllHotItemsCount() {
        Long c = counts.get("all_hot_" + getClass().getSimpleName() + "_" + srcId);
        return c != null ? c : 0;
    }

    public boolean hasMoreHot() {
        return hotItems.size() > hotSize;
    }

    abstract void refresh(final Context context, final Model.ICallback callback);

    abstract void loadMore(final Context context, final Model.ICallback callback);
    abstract void refreshHot(final Context context, final Model.ICallback callback);
    abstract boolean hasMore();
    abstract CommentBean getCommentBeanFromCache(long commentId);

    @Override
    public void onNotification(String notification, Object param) {
        if (notification.equals("NOTIFICATION_COMMENT_UPDATE")) {
            onCommentUpdate();
        }
    }

    abstract void onCommentUpdate();
    public Long getFromId() {
        return fromId;
    }

    static final int WHAT_IS_UPDATE_USER = 1001;

    /**
     * Gathers, from both lists, each author, each reply target and, when the replied-to comment is
     * in cache, that comment's author and target. Duplicate ids are kept. A null context collects
     * nothing, so the fetch is skipped.
     */
    void updateUsers(final Context context) {
        List<Long> userIds = new ArrayList<Long>();
        synchronized (this) {
            if (context != null) {
                if (items.size() > 0) {
                    for(T f : items) {
                        userIds.add(f.getUserId());
                        if (f.getToUserId()!=null) {
                            userIds.add(f.getToUserId());
                        }
                        if (f.getToCommentId()!=null){
                            CommentBean ref = getCommentBeanFromCache(f.getToCommentId());
                            if (ref!=null) {
                                userIds.add(ref.getUserId());
                                if (ref.getToUserId()!=null) {
                                    userIds.add(ref.getToUserId());
                                }
                            }
                        }
                    }
                }
                if (hotItems.size() > 0) {
                    for(T f : hotItems) {
                        userIds.add(f.getUserId());
                        if (f.getToUserId()!=null) {
                            userIds.add(f.getToUserId());
                        }
                        if (f.getToCommentId()!=null){
                            CommentBean ref = getCommentBeanFromCache(f.getToCommentId());
                            if (ref!=null) {
                                userIds.add(ref.getUserId());
                                if (ref.getToUserId()!=null) {
                                    userIds.add(ref.getToUserId());
                                }
                            }
                        }
                    }
                }
            }
        }
        // The fetch runs outside the lock; listeners get WHAT_IS_UPDATE_USER only when a user list
        // comes back.
        if (userIds.size() > 0) {
            UserManager.getInstance().fetchUsers(context, userIds, new ActionTask.ResultCallback<List<UserBean>>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse httpResponse, List<UserBean> response) {
                    if (response != null) {
                        notifyModelUpdate(WHAT_IS_UPDATE_USER);
                    }
                }
            });
        }
    }
}
