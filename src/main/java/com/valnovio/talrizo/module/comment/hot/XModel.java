/*
 * Shared base for the hot-comment lists. It owns the comment list behind the object lock and
 * listens for the comment-update notice, on which subclasses reload from their cache. After each
 * load it gathers the user ids the comments mention and asks UserManager for them. Subclasses
 * supply paging, hasMore and the cache lookup; once users arrive, the model reports
 * WHAT_IS_UPDATE_USER through notifyModelUpdate.
 */
package com.valnovio.talrizo.module.comment.hot;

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

abstract class XModel <T extends CommentBean> extends Model implements NotificationCenter.NotificationListener {
    /**
     * Code sent through notifyModelUpdate after the users named by the list have been fetched.
     */
    static final int WHAT_IS_UPDATE_USER = 1001;

    long srcId;
    /**
     * Page size subclasses use both to request pages and to judge whether more remain.
     */
    static final int pageSize = 20;
    /**
     * Total count reported by the server; it changes only when a response carries a total.
     */
    long allHotItemsCount;
    List<T> allItems = new ArrayList<T>();
    XModel(long srcId) {
        this.srcId = srcId;
        // Registered at construction, so each instance reacts to the notice for its whole life.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_COMMENT_UPDATE");
    }

    /**
     * Replaces the list; null or empty input leaves it empty. All list access shares this lock
     * with updateUsers, so no reader sees a half-filled list.
     */
    public synchronized void setHotItems(List<T> hotItems) {
        allItems.clear();
        if (hotItems!=null && !hotItems.isEmpty()) {
            allItems.addAll(hotItems);
        }
    }

    public synchronized void addHotItems(List<T> hotItems) {
        if (hotItems!=null && !hotItems.isEmpty()) {
            allItems.addAll(hotItems);
        }
    }

    /**
     * Returns a copy, so callers can iterate while a callback replaces or appends pages.
     */
    public synchronized List<T> getAllItems() {
        return new ArrayList<T>(allItems);
    }

    public void setAllHotItemsCount(long allHotItemsCount) {
        this.allHotItemsCount = allHotItemsCount;
    }

    @Override
    public void onNotification(String notice, Object param) {
        // Only this notice name is acted on; any other is ignored.
        if (notice.equals("NOTIFICATION_COMMENT_UPDATE")) {
            onCommentUpdate();
        }
    }

    abstract void refreshHot(Context context, ICallback callback);

    abstract void loadMoreHot(Context context, ICallback callback);

    abstract boolean hasMore();

    abstract void onCommentUpdate();

    abstract CommentBean getCommentBeanFromCache(long toCommentId);

    void updateUsers(Context context) {
        final List<Long> userIds = new ArrayList<Long>();
        // Ids are gathered under the lock, but the fetch below runs outside it, so a slow request
        // holds no lock.
        synchronized (this) {
            // A null context or an empty list gathers nothing, and no request is sent.
            if ( context!=null && allItems.size() >0 ) {
                // Example: a comment by user 5 with no target user, replying to cached comment 9
                // written by user 7 to user 8, adds 5, 7 and 8. Ids are not deduplicated.
                for ( T f : allItems) {
                    userIds.add(f.getUserId());
                    if (f.getToUserId()!=null) {
                        userIds.add(f.getToUserId());
                    }
                    if (f.getToCommentId()!=null) {
                        // A reply whose target comment is not cached adds only the reply's own
                        // users.
                        CommentBean c = this.getCommentBeanFromCache(f.getToCommentId());
                        if (c!=null) {
                            userIds.add(c.getUserId());
                            if (c.getToUserId()!=null) {
                                userIds.add(c.getToUserId());
                            }
                        }
                    }
                }
            }
        }

        if (userIds.size() > 0) {
            UserManager.getInstance().fetchUsers( context,  userIds,  new ActionTask.ResultCallback<List<UserBean>>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, List<UserBean> result) {
                    // A null result skips the update, so listeners hear only when users came back.
                    if (result!=null) {
                        notifyModelUpdate(WHAT_IS_UPDATE_USER);
                    }
                }
            });
        }
    }
}
