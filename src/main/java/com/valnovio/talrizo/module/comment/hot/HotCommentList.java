/*
 * Keeps the hot comments for one target id, plus a separately set total count, under the object's
 * lock. Each instance registers for comment-update notifications and passes them to its subclass's
 * onCommentUpdated. Subclasses supply the loading, refreshing, deleting and emptiness checks.
 */
package com.valnovio.talrizo.module.comment.hot;

import android.content.Context;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.CommentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论的列表。
 */
abstract class HotCommentList<T extends CommentBean> extends ModelNotifier implements NotificationCenter.NotificationListener {
    long allHotItemsCount;
    List<T> hotItems = new ArrayList<>();

    long targetId;

    HotCommentList(long targetId) {
        this.targetId = targetId;
        // Registration happens in the constructor, so every instance receives update broadcasts
        // from creation onward.
        NotificationCenter.getInstance().addListener(this, "NOTIFICATION_COMMENT_UPDATE");
    }

    /**
     * This runs under the object's lock, like setHotItems and getAllItems. A null or empty list
     * leaves the items unchanged.
     */
    public void addHotItems(List<T> list) {
        synchronized (this) {
            if (list != null && !list.isEmpty()) {
                this.hotItems.addAll(list);
            }
        }
    }

    abstract boolean hasMoreHot();

    abstract Boolean isHotEmpty();

    /**
     * This returns a new list copied under the lock, so callers can iterate it while other threads
     * add or replace items.
     */
    public synchronized List<T> getAllItems() {
        List<T> items = new ArrayList<T>();

        items.addAll(hotItems);
        return items;
    }

    abstract void loadMoreHot(Context context, ModelNotifier.BooleanCallback booleancallback);

    abstract void deleteComment(Context context, long commentId, ModelNotifier.ResponseCallback responsecallback);

    @Override
    public void onNotification(String s, Object obj) {
        // Only this notification name triggers a refresh hook, and any other name is ignored.
        if (s.equals("NOTIFICATION_COMMENT_UPDATE")) {
            onCommentUpdated();
        }
    }

    abstract void onCommentUpdated();

    abstract void refreshHot(Context context, ModelNotifier.BooleanCallback booleancallback);

    public void setAllHotItemsCount(long count) {
        this.allHotItemsCount = count;
    }

    /**
     * The list is cleared first, so passing null or an empty list empties it rather than keeping
     * the old items.
     */
    public void setHotItems(List<T> list) {
        synchronized (this) {
            this.hotItems.clear();
            if (list != null && !list.isEmpty()) {
                this.hotItems.addAll(list);
            }
        }
    }
}
