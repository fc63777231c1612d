/*
 * Holds one owner's comment list for a subclass: a main list that grows by paging and a hot list
 * shown three at a time. Subclasses fill the lists through setItems, addItems and setHotItems from
 * their network and cache calls. The totals go into a static map shared by every instance of the
 * same class and owner. Each instance registers for the comment-update notification when it is
 * built and reloads its cached items whenever that notification fires.
 */
package com.valnovio.talrizo.module.comment;

import android.content.Context;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.CommentBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

abstract class CommentList<T extends CommentBean> extends ModelNotifier implements NotificationCenter.NotificationListener {
	/** The items. */
	private List<T> items = new ArrayList<>();
	private List<T> hotItems = new ArrayList<>();

	/** Total counts shared across instances, keyed by list class and owner id. */
	private static Map<String, Long> commentCounts = new ConcurrentHashMap<>();

	long ownerId;
	Long initialId;

	CommentList(long ownerId, Long maxId) {
		this.ownerId = ownerId;
		this.initialId = maxId;
		NotificationCenter.getInstance().addListener(this, "NOTIFICATION_COMMENT_UPDATE");
	}

	public void addItems(List<T> items) {
		synchronized (this) {
			if (items != null && !items.isEmpty()) {
				this.items.addAll(items);
			}
		}
	}

	public long getAllHotItemsCount() {
		Long count = commentCounts.get("all_hot_" + getClass().getSimpleName() + "_" + ownerId);
		if (count == null) {
			return 0;
		}
		return count;
	}

	public long getAllItemsCount() {
		Long count = commentCounts.get("all_" + getClass().getSimpleName() + "_" + ownerId);
		if (count == null) {
			return 0;
		}
		return count;
	}

	public Long getInitialId() {
		return initialId;
	}

	public synchronized long getLastItemId() {
		if (items != null && items.size() > 0) {
			// Paging cursor: the last loaded item's id; with no items it is initialId plus one
			// (initialId 500 gives 501), or 0 when both are absent.
			return items.get(items.size() - 1).getId();
		}
		if (initialId!=null) {
			return initialId+1;
		}else {
			return 0;
		}
	}

	public boolean hasMoreHotItems() {
		// True only beyond three, e.g. with five hot items getHotItems returns the first three and
		// this returns true.
		return hotItems.size()>3;
	}

	public List<T> getHotItems() {
		List<T> currItems = new ArrayList<>();
		for(int i=0; i<hotItems.size() && currItems.size()<3; i++) {
			currItems.add(hotItems.get(i));
		}
		return currItems;
	}

	public synchronized List<T> getItems() {
		List<T> currItems = new ArrayList<>();
		for(T item : items) {
			currItems.add(item);
		}
		return currItems;
	}

	@Override
	public void onNotification(String key, Object value) {
		if (key.equals("NOTIFICATION_COMMENT_UPDATE")) {
			loadCachedItems();
		}
	}


	public void setAllHotItemsCount(long allCount) {
		commentCounts.put("all_hot_"+getClass().getSimpleName()+"_"+ownerId, allCount);
	}

	public void setAllItemsCount(long allCount) {
		commentCounts.put("all_"+getClass().getSimpleName()+"_"+ownerId, allCount);
	}

	public void setHotItems(List<T> items) {
		synchronized (this) {
			// Null or empty input leaves the list cleared; otherwise the field takes the given
			// list object itself, so later changes go to that list. setItems works the same way.
			this.hotItems.clear();
			if (items != null && !items.isEmpty()) {
				this.hotItems = items;
			}
		}
	}

	public void setItems(List<T> items) {
		synchronized (this) {
			this.items.clear();
			if (items != null && !items.isEmpty()) {
				this.items = items;
			}
		}
	}

	abstract void deleteComment(Context context, long commentId, final ResponseCallback callback);
	abstract boolean hasMore();
	abstract Boolean supportsHot();
	abstract T getNewestItem(long id);
	abstract void loadCachedItems();
	abstract void loadMore(Context context, BooleanCallback callback);
	abstract void refresh(Context context, BooleanCallback callback);
	abstract void refreshHot(Context context, BooleanCallback callback);
}
