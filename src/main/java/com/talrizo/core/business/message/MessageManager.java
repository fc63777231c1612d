/*
 * Keeps an in-memory, file-backed record of the user's notification messages in four kinds
 * (comment, at, praise-and-thank, system), each with a full id list and an unread id list, plus
 * one map from id to Message shared by all kinds. Network actions (full refresh, incremental
 * check, load more, delete) pass their results to the merge methods, which cache every Message and
 * rebuild the id lists under the manager's lock. storeMessages then snapshots the lists under the
 * lock and writes them to files outside it. initImpl loads those files and starts a repeating task
 * that polls for new messages while the user is logged in. Callers get copies of the lists, and
 * listeners hear "NOTIFICATION_MESSAGE_NEW" after merges and "NOTIFICATION_MESSAGE_READ" after
 * unread flags change.
 */
package com.talrizo.core.business.message;

import android.content.Context;

import com.talrizo.core.action.message.DelMessage;
import com.talrizo.core.action.message.LoadMoreMessages;
import com.talrizo.core.action.message.RefreshMessages;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.response.MessagesResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.InitOnceBusiness;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.data.UniqueList;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionTask.ResultCallback;
import com.talrizo.core.thread.BackgroundExecutor;
import com.talrizo.core.util.CommonUtils;
import com.talrizo.core.util.FileUtil;
import com.talrizo.core.util.ScheduledTask;
import com.talrizo.core.util.TaskScheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息管理要考虑线程同步
 */
public class MessageManager extends InitOnceBusiness {
	/**
	 * Id of the first message in the last successful non-empty result of checkNewMessage or
	 * refreshAllMessage. It starts as null and is sent back as the last RefreshMessages argument
	 * on each check, and storeMessages writes it under its own key.
	 */
	private Long newMinId;
	private ScheduledTask refreshTask;

	/**
	 * Single shared instance, so every caller works on the same lists and cache; list changes
	 * therefore go through blocks synchronized on this object.
	 */
	private static final MessageManager instance = new MessageManager();

	/**
	 * Holds every Message seen by a merge or a load-more, deleted ones included. Entries leave
	 * only through release, but storeMessages saves only those still referenced by some id list.
	 */
	private Map<Long, Message> messageCache = new ConcurrentHashMap<Long, Message>();

	/**
	 * Each kind has a pair: the full list of ids and a list of ids still unread. The merges add an
	 * id to the unread list only when its Message reported isRead() false at merge time.
	 */
	private UniqueList<Long> commentIds = new UniqueList<Long>();
	private UniqueList<Long> newCommentIds = new UniqueList<Long>();

	private UniqueList<Long> atIds = new UniqueList<Long>();
	private UniqueList<Long> newAtIds = new UniqueList<Long>();

	private UniqueList<Long> praiseAndThankIds = new UniqueList<Long>();
	private UniqueList<Long> newPraiseAndThankIds = new UniqueList<Long>();
	
	private UniqueList<Long> systemIds = new UniqueList<Long>();
	private UniqueList<Long> newSystemIds = new UniqueList<Long>();
	
	/**
	 * Drops the id from all eight lists because the caller does not know its kind. The Message
	 * stays in messageCache, but the next storeMessages leaves it out of the saved map because no
	 * list refers to it any more.
	 */
	private void deleteMessageLocal(long messageId) {
		synchronized (this) {
			commentIds.remove(messageId);
			newCommentIds.remove(messageId);
			atIds.remove(messageId);
			newAtIds.remove(messageId);
			praiseAndThankIds.remove(messageId);
			newPraiseAndThankIds.remove(messageId);
			systemIds.remove(messageId);
			newSystemIds.remove(messageId);
		}
	}

	/**
	 * Reads the map and the eight lists from their files first and takes the lock only to copy
	 * them in, so file reads never block threads waiting on the manager. Loaded ids are added to
	 * whatever the lists already hold instead of replacing them, and a null result from any load
	 * leaves that list unchanged.
	 */
	private void loadMessages(Context context) {
		Map<Long, Message> messageCacheTmp = FileUtil.loadMap(context, "KEY_FILE_MESSAGE_ALL2", Long.class, Message.class);

		UniqueList<Long> tmp1 = FileUtil.loadObject(context, "KEY_FILE_MESSAGE_COMMENT2", UniqueList.class, Long.class);
		UniqueList<Long> tmp2 = FileUtil.loadObject(context, "KEY_FILE_MESSAGE_COMMENT_NEW2", UniqueList.class, Long.class);
		UniqueList<Long> tmp3 = FileUtil.loadObject(context, "KEY_FILE_MESSAGE_AT2", UniqueList.class, Long.class);
		UniqueList<Long> tmp4 = FileUtil.loadObject(context, "KEY_FILE_MESSAGE_AT_NEW2", UniqueList.class, Long.class);
		UniqueList<Long> tmp5 = FileUtil.loadObject(context, "KEY_FILE_MESSAGE_PRAISE_AND_THANK2", UniqueList.class, Long.class);
		UniqueList<Long> tmp6 = FileUtil.loadObject(context, "KEY_FILE_MESSAGE_PRAISE_AND_THANK_NEW2", UniqueList.class, Long.class);
		UniqueList<Long> tmp7 = FileUtil.loadObject(context, "KEY_FILE_MESSAGE_SYSTEM2", UniqueList.class, Long.class);
		UniqueList<Long> tmp8 = FileUtil.loadObject(context, "KEY_FILE_MESSAGE_SYSTEM_NEW2", UniqueList.class, Long.class);

		synchronized (this) {
			if (messageCacheTmp != null)
				this.messageCache.putAll(messageCacheTmp);

			if (tmp1 != null)
				commentIds.addAll(tmp1);

			if (tmp2 != null)
				newCommentIds.addAll(tmp2);

			if (tmp3 != null)
				atIds.addAll(tmp3);

			if (tmp4 != null)
				newAtIds.addAll(tmp4);

			if (tmp5 != null)
				praiseAndThankIds.addAll(tmp5);

			if (tmp6 != null)
				newPraiseAndThankIds.addAll(tmp6);

			if (tmp7 != null)
				systemIds.addAll(tmp7);

			if (tmp8 != null)
				newSystemIds.addAll(tmp8);

		}
	}
	
	/**
	 * Sorts a mixed result into the four kinds and merges each kind. Every message is cached
	 * first, deleted ones included, but a deleted message gets no id in any list, and a message
	 * that passes none of the four type tests is only cached. The tests run in the order comment,
	 * at, praise-and-thank, system, so the first match wins.
	 */
	private void mergeNew(List<Message> newMessages, boolean allUpdate) {
		List<Long> tmpComment = new LinkedList<Long>();
		List<Long> tmpNewComment = new LinkedList<Long>();

		List<Long> tmpAt = new LinkedList<Long>();
		List<Long> tmpNewAt = new LinkedList<Long>();

		List<Long> tmpPraiseAndThank = new LinkedList<Long>();
		List<Long> tmpNewPraiseAndThank = new LinkedList<Long>();

		List<Long> tmpSystem = new LinkedList<Long>();
		List<Long> tmpNewSystem = new LinkedList<Long>();

		for (Message message : newMessages) {
			messageCache.put(message.getId(), message);
			if (Message.isDeleted(message))
				continue;
			if (Message.isTypeComment(message)) {
				tmpComment.add(message.getId());
				if (!message.isRead()) {
					tmpNewComment.add(message.getId());
				}
			} else if (Message.isTypeAt(message)) {
				tmpAt.add(message.getId());
				if (!message.isRead()) {
					tmpNewAt.add(message.getId());
				}
			} else if (Message.isTypePraiseAndThank(message)) {
				tmpPraiseAndThank.add(message.getId());
				if (!message.isRead()) {
					tmpNewPraiseAndThank.add(message.getId());
				}
			} else if (Message.isTypeSystem(message)) {
				tmpSystem.add(message.getId());
				if (!message.isRead()) {
					tmpNewSystem.add(message.getId());
				}
			}
		}

		// Each full list is cut to its first max(20, unread count) ids while the unread list is
		// passed whole. For example, 50 comments with 5 unread keep 20 ids, and 50 with 30 unread
		// keep 30. These calls resolve to the Collection overloads, which take the lock
		// themselves.
		this.mergeComment(copyNew(tmpComment, Math.max(20, tmpNewComment.size())), tmpNewComment, allUpdate);
		this.mergeAt(copyNew(tmpAt, Math.max(20, tmpNewAt.size())), tmpNewAt, allUpdate);
		this.mergePraiseAndThank(copyNew(tmpPraiseAndThank, Math.max(20, tmpNewPraiseAndThank.size())), tmpNewPraiseAndThank, allUpdate);
		this.mergeSystem(copyNew(tmpSystem, Math.max(20, tmpNewSystem.size())), tmpNewSystem, allUpdate);
	}

	public static MessageManager getInstance() {
		return instance;
	}

	/**
	 * Called while the lock is held, so the file writes in storeMessages work on a snapshot that
	 * later merges cannot change.
	 */
	private static UniqueList<Long> copyIds(UniqueList<Long> ids) {
		UniqueList<Long> copy = new UniqueList<Long>();
		copy.addAll(ids);
		return copy;
	}

	/**
	 * Persists state in two phases. Under the lock it builds a map of only the messages referenced
	 * by some list and copies the eight lists, and then it writes the ten files without the lock.
	 * An id found in both a full list and an unread list simply overwrites the same map key.
	 */
	public void storeMessages(Context context) {
		Map<Long, Message> messageCacheTmp = new ConcurrentHashMap<Long, Message>();
		UniqueList<Long> commentTmp, newCommentTmp, atTmp, newAtTmp, praiseTmp, newPraiseTmp, systemTmp, newSystemTmp;
		// Building the map and copying the lists happen under one lock, so the saved map and the
		// saved lists describe the same moment.
		synchronized (this) {
			try {
				for (Long id : commentIds) {
					messageCacheTmp.put(id, this.messageCache.get(id));
				}
				for (Long id : newCommentIds) {
					messageCacheTmp.put(id, this.messageCache.get(id));
				}
				for (Long id : atIds) {
					messageCacheTmp.put(id, this.messageCache.get(id));
				}
				for (Long id : newAtIds) {
					messageCacheTmp.put(id, this.messageCache.get(id));
				}
				for (Long id : praiseAndThankIds) {
					messageCacheTmp.put(id, this.messageCache.get(id));
				}
				for (Long id : newPraiseAndThankIds) {
					messageCacheTmp.put(id, this.messageCache.get(id));
				}
				for (Long id : systemIds) {
					messageCacheTmp.put(id, this.messageCache.get(id));
				}
				for (Long id : newSystemIds) {
					messageCacheTmp.put(id, this.messageCache.get(id));
				}
			}
			catch (Exception ex) {
				// an id without a cached message breaks the map: drop all local state
				commentIds.clear();
				newCommentIds.clear();
				atIds.clear();
				newAtIds.clear();
				praiseAndThankIds.clear();
				newPraiseAndThankIds.clear();
				systemIds.clear();
				newSystemIds.clear();
				
				messageCacheTmp.clear();
			}
			// These copies are taken after the catch block, so when building the map fails the
			// files receive empty lists along with the empty map.
			commentTmp = copyIds(commentIds);
			newCommentTmp = copyIds(newCommentIds);
			atTmp = copyIds(atIds);
			newAtTmp = copyIds(newAtIds);
			praiseTmp = copyIds(praiseAndThankIds);
			newPraiseTmp = copyIds(newPraiseAndThankIds);
			systemTmp = copyIds(systemIds);
			newSystemTmp = copyIds(newSystemIds);
		}

		FileUtil.save(context, "KEY_FILE_MESSAGE_ALL2", messageCacheTmp);
		FileUtil.save(context, "KEY_FILE_MESSAGE_COMMENT2", commentTmp);
		FileUtil.save(context, "KEY_FILE_MESSAGE_COMMENT_NEW2", newCommentTmp);
		FileUtil.save(context, "KEY_FILE_MESSAGE_AT2", atTmp);
		FileUtil.save(context, "KEY_FILE_MESSAGE_AT_NEW2", newAtTmp);
		FileUtil.save(context, "KEY_FILE_MESSAGE_PRAISE_AND_THANK2", praiseTmp);
		FileUtil.save(context, "KEY_FILE_MESSAGE_PRAISE_AND_THANK_NEW2", newPraiseTmp);
		FileUtil.save(context, "KEY_FILE_MESSAGE_SYSTEM2", systemTmp);
		FileUtil.save(context, "KEY_FILE_MESSAGE_SYSTEM_NEW2", newSystemTmp);
		// newMinId is read here without the lock and saved next to the lists under its own key.
		FileUtil.save(context, "KEY_FILE_MESSAGE_CHECK_NEW_MIN_ID", newMinId);
	}

	/**
	 * Empties every list and the message cache and sets initialized to false so isInitialized
	 * reports false; any exception from clearing is swallowed. It takes no lock, and the files and
	 * refreshTask are left as they are.
	 */
	@Override
	public void release() {
		try {
			atIds.clear();
			newAtIds.clear();
			commentIds.clear();
			newCommentIds.clear();
			praiseAndThankIds.clear();
			newPraiseAndThankIds.clear();
			systemIds.clear();
			newSystemIds.clear();
			messageCache.clear();
		} catch (Exception ex) {
		}
		this.initialized = false;
	}

	/**
	 * Set to true at the start of initImpl and to false by release, and reported to the base class
	 * through isInitialized.
	 */
	boolean initialized = false;

	@Override
	protected boolean isInitialized() {
		return this.initialized;
	}

	/**
	 * Incremental poll used by the repeating task; it does nothing unless the user is logged in
	 * and passes 200 and newMinId to RefreshMessages. On a successful non-empty result it moves
	 * newMinId to the first message's id and merges with allUpdate false so the existing full
	 * lists are kept, then stores and notifies. An empty or failed result changes nothing and
	 * sends no notification, and there is no caller callback.
	 */
	public void checkNewMessage(final Context context) {
		if (!ContextManager.getInstance().isLoggedIn()) {
			return;
		}

		RefreshMessages action = new RefreshMessages(context, 200, null, this.newMinId);
		ActionTask.execute(action, MessagesResponseBean.class, new ResultCallback<MessagesResponseBean>() {
			public void actionFinished(ActionRequest request, ActionResponse response, MessagesResponseBean result) {
				if (ResponseBean.isSuccess(result)) {
					if (result.getMessages() == null || result.getMessages().size() <= 0)
						return;
					// Assigned inside the callback without the lock; the value is taken from index
					// 0 of the result list, whatever order that list is in.
					newMinId = result.getMessages().get(0).getId();

					mergeNew(result.getMessages(), false);

					storeMessages(context);

					NotificationCenter.getInstance().notify("NOTIFICATION_MESSAGE_NEW", null);
				}
			}
		});
	}

	/**
	 * Returns a new list of the first max elements of a, in order. A null list, or a max of zero
	 * or less, gives an empty list, and a shorter list is copied whole: 7 elements with a max of
	 * 20 give all 7.
	 */
	public <T> List<T> copyNew(List<T> a, int max) {
		List<T> b = new java.util.LinkedList<T>();
		if (a != null) {
			for (int i = 0; i < a.size() && i < max; i++)
				b.add(a.get(i));
		}
		return b;
	}

	/**
	 * Each getter copies its list under the lock, so callers can iterate the result while merges
	 * change the original.
	 */
	public synchronized Collection<Long> getAllAt() {
		return new ArrayList<Long>(atIds);
	}

	public synchronized Collection<Long> getAllComment() {
		return new ArrayList<Long>(commentIds);
	}

	public synchronized Collection<Long> getAllPraiseAndThank() {
		return new ArrayList<Long>(praiseAndThankIds);
	}

	public synchronized Collection<Long> getAllSystem() {
		return new ArrayList<Long>(systemIds);
	}

	/**
	 * Reads the concurrent map directly without the manager lock. Returns null for an id that was
	 * never merged or loaded, and for every id after release.
	 */
	public Message getCachedMessage(long id) {
		return messageCache.get(id);
	}

	public synchronized Collection<Long> getNewAt() {
		return new ArrayList<Long>(newAtIds);
	}

	public synchronized Collection<Long> getNewComment() {
		return new ArrayList<Long>(newCommentIds);
	}

	public synchronized Collection<Long> getNewPraiseAndThank() {
		return new ArrayList<Long>(newPraiseAndThankIds);
	}

	public synchronized Collection<Long> getNewSystem() {
		return new ArrayList<Long>(newSystemIds);
	}

	/**
	 * Marks the manager initialized before loading, loads the saved state, then starts the polling
	 * task again. Each run returns at once when logged out; otherwise it calls checkNewMessage and
	 * asks UserManager to refresh new fans, both with the app context.
	 */
	@Override
	protected void initImpl(Context context) {
		initialized = true;

		this.loadMessages(context);

		// Cancelling the previous task before replacing the field keeps the manager from holding
		// two polling tasks when initImpl runs again.
		if (this.refreshTask != null) {
			refreshTask.cancel();
		}
		
		this.refreshTask = new ScheduledTask() {
			@Override
			public void runTask() {
				if (!ContextManager.getInstance().isLoggedIn()) {
					return;
				}

				checkNewMessage(AppManager.getInstance().getAppContext());
				UserManager.getInstance().refreshNewFans(AppManager.getInstance().getAppContext(), null);

			}
		};
		
		// The task is handed to TaskScheduler with 3000 and 2 * 60 * 1000 = 120000 as its timing
		// values.
		TaskScheduler.schedule(this.refreshTask, 3000, 2 * 60 * 1000);
		
	}

	/**
	 * Picks the unread list by the message's kind and checks it without the lock; a message of
	 * none of the four kinds counts as read. Membership in the unread list decides the answer, not
	 * message.isRead(), so setMessageRead changes the answer even while the Message object still
	 * says unread.
	 */
	public boolean isMessageUnRead(Message message) {
		if (Message.isTypeComment(message)) {
			return newCommentIds.contains(message.getId());
		} else if (Message.isTypeAt(message)) {
			return newAtIds.contains(message.getId());
		} if (Message.isTypePraiseAndThank(message)) {
			return newPraiseAndThankIds.contains(message.getId());
		} if (Message.isTypeSystem(message)) {
			return newSystemIds.contains(message.getId());
		}
		return false;
	}

	/**
	 * Fetches an older page of at messages from lastId. Every returned message is cached and its
	 * id is appended to the full at list, while the unread list is left alone and no isDeleted
	 * check is made. State is stored only when both the response and the bean report success with
	 * a non-null list, and the caller's callback runs in every case, after any store.
	 */
	public void loadMoreAt(final Context context, final long lastId, int count, final ResultCallback<MessagesResponseBean> callback) {
		LoadMoreMessages action = new LoadMoreMessages(context, Message.getTypeAt(), lastId, count);
		ActionTask.execute(action, MessagesResponseBean.class, new ResultCallback<MessagesResponseBean>() {
			public void actionFinished(ActionRequest request, ActionResponse response, MessagesResponseBean result) {
				if (response.isSuccess() && result != null && result.isSuccess() && result.getMessages() != null) {
					List<Long> list = new ArrayList<Long>(result.getMessages().size());
					for (Message message : result.getMessages()) {
						messageCache.put(message.getId(), message);
						list.add(message.getId());
					}
					
					// The id list is built outside the lock and added in one step inside it, so
					// the synchronized getters see either none or all of the page.
					synchronized (MessageManager.this) {
						atIds.addAll(list);
					}
					storeMessages(context);
				}
				if (callback != null)
					callback.actionFinished(request, response, result);
			}
		});
	}

	/**
	 * Same steps as loadMoreAt, for the comment kind and commentIds.
	 */
	public void loadMoreComment(final Context context, final long lastId, int count, final ResultCallback<MessagesResponseBean> callback) {
		LoadMoreMessages action = new LoadMoreMessages(context, Message.getTypeComment(), lastId, count);
		ActionTask.execute(action, MessagesResponseBean.class, new ResultCallback<MessagesResponseBean>() {
			public void actionFinished(ActionRequest request, ActionResponse response, MessagesResponseBean result) {
				if (response.isSuccess() && result != null && result.isSuccess() && result.getMessages() != null) {
					List<Long> list = new ArrayList<Long>(result.getMessages().size());
					for (Message message : result.getMessages()) {
						messageCache.put(message.getId(), message);
						list.add(message.getId());
					}
					
					synchronized (MessageManager.this) {
						commentIds.addAll(list);
					}
					storeMessages(context);
				}
				if (callback != null)
					callback.actionFinished(request, response, result);
			}
		});
	}

	/**
	 * Same steps as loadMoreAt, for the praise-and-thank kind and praiseAndThankIds.
	 */
	public void loadMorePraiseAndThank(final Context context, final long lastId, int count, final ResultCallback<MessagesResponseBean> callback) {
		LoadMoreMessages action = new LoadMoreMessages(context, Message.getTypePraiseAndThank(), lastId, count);
		ActionTask.execute(action, MessagesResponseBean.class, new ResultCallback<MessagesResponseBean>() {
			public void actionFinished(ActionRequest request, ActionResponse response, MessagesResponseBean result) {
				if (response.isSuccess() && result != null && result.isSuccess() && result.getMessages() != null) {
					List<Long> list = new ArrayList<Long>(result.getMessages().size());
					for (Message message : result.getMessages()) {
						messageCache.put(message.getId(), message);
						list.add(message.getId());
					}
					
					synchronized (MessageManager.this) {
						praiseAndThankIds.addAll(list);
					}
					storeMessages(context);
				}
				if (callback != null)
					callback.actionFinished(request, response, result);
			}
		});
	}

	/**
	 * Same steps as loadMoreAt, for the system kind and systemIds.
	 */
	public void loadMoreSystem(final Context context, final long lastId, int count, final ResultCallback<MessagesResponseBean> callback) {
		LoadMoreMessages action = new LoadMoreMessages(context, Message.getTypeSystem(), lastId, count);
		ActionTask.execute(action, MessagesResponseBean.class, new ResultCallback<MessagesResponseBean>() {
			public void actionFinished(ActionRequest request, ActionResponse response, MessagesResponseBean result) {
				if (response.isSuccess() && result != null && result.isSuccess() && result.getMessages() != null) {
					List<Long> list = new ArrayList<Long>(result.getMessages().size());
					for (Message message : result.getMessages()) {
						messageCache.put(message.getId(), message);
						list.add(message.getId());
					}
					
					synchronized (MessageManager.this) {
						systemIds.addAll(list);
					}
					storeMessages(context);
				}
				if (callback != null)
					callback.actionFinished(request, response, result);
			}
		});
	}

	/**
	 * Splits a single-kind list into all ids and unread ids, skipping deleted messages after
	 * caching them, and hands both to the locked Collection overload. Unlike mergeNew, nothing is
	 * truncated and each message's kind is not checked. mergeComment, mergePraiseAndThank and
	 * mergeSystem below do the same for their own lists.
	 */
	public void mergeAt(List<Message> list, boolean allUpdate) {
		List<Long> a = new LinkedList<Long>();
		List<Long> b = new LinkedList<Long>();
		for (Message msg : list) {
			messageCache.put(msg.getId(), msg);
			if (Message.isDeleted(msg))
				continue;
			a.add(msg.getId());
			if (!msg.isRead()) {
				b.add(msg.getId());
			}
		}
		this.mergeAt(a, b, allUpdate);
	}

	public void mergeComment(List<Message> list, boolean allUpdate) {
		List<Long> a = new LinkedList<Long>();
		List<Long> b = new LinkedList<Long>();
		for (Message msg : list) {
			messageCache.put(msg.getId(), msg);
			if (Message.isDeleted(msg))
				continue;
			a.add(msg.getId());
			if (!msg.isRead()) {
				b.add(msg.getId());
			}
		}
		this.mergeComment(a, b, allUpdate);
	}

	public void mergePraiseAndThank(List<Message> list, boolean allUpdate) {
		List<Long> a = new LinkedList<Long>();
		List<Long> b = new LinkedList<Long>();
		for (Message msg : list) {
			messageCache.put(msg.getId(), msg);
			if (Message.isDeleted(msg))
				continue;
			a.add(msg.getId());
			if (!msg.isRead()) {
				b.add(msg.getId());
			}
		}
		this.mergePraiseAndThank(a, b, allUpdate);
	}

	public void mergeSystem(List<Message> list, boolean allUpdate) {
		List<Long> a = new LinkedList<Long>();
		List<Long> b = new LinkedList<Long>();
		for (Message msg : list) {
			messageCache.put(msg.getId(), msg);
			if (Message.isDeleted(msg))
				continue;
			a.add(msg.getId());
			if (!msg.isRead()) {
				b.add(msg.getId());
			}
		}
		this.mergeSystem(a, b, allUpdate);
	}

	/**
	 * Empties the four unread lists without the lock, without a notification and without a store,
	 * swallowing any exception. markAllRead clears the same lists but also notifies and stores.
	 */
	public void clearNewFlags() {
		try {
			newAtIds.clear();
			newCommentIds.clear();
			newPraiseAndThankIds.clear();
			newSystemIds.clear();
		}
		catch (Exception e) {
		}
	}

	/**
	 * Adds the four unread list sizes and UserManager's new fans count, read without the lock. For
	 * example, 2 comments, 1 at, 0 praise, 3 system and 5 fans give 11.
	 */
	public int getUnreadCount() {
		return getNewCommentCount() + getNewAtCount() + getNewPraiseAndThankCount() + getNewSystemCount() + UserManager.getInstance().getNewFansCount();
	}

	public int getNewAtCount() {
		return this.newAtIds.size();
	}

	public int getNewCommentCount() {
		return this.newCommentIds.size();
	}

	/**
	 * Full refresh across all kinds, passing 100 and no newMinId. On a successful non-empty result
	 * it sets newMinId and merges with allUpdate true, so each full list is rebuilt from this
	 * result (cut as in mergeNew) while the unread lists keep their old ids; it then stores and
	 * notifies. The callback runs whether or not the request succeeded.
	 */
	public void refreshAllMessage(final Context context, final ResultCallback<MessagesResponseBean> callback) {
		RefreshMessages action = new RefreshMessages(context, 100, null, null);
		ActionTask.execute(action, MessagesResponseBean.class, new ResultCallback<MessagesResponseBean>() {
			public void actionFinished(ActionRequest request, ActionResponse response, MessagesResponseBean result) {
				if (ResponseBean.isSuccess(result) && result.getMessages() != null && result.getMessages().size() > 0) {
					newMinId = result.getMessages().get(0).getId();

					mergeNew(result.getMessages(), true);
					storeMessages(context);
					NotificationCenter.getInstance().notify("NOTIFICATION_MESSAGE_NEW", null);
				}
				if (callback != null)
					callback.actionFinished(request, response, result);
			}
		});

	}

	/**
	 * Fetches the latest at page, passing 20, and merges it with allUpdate true so the full at
	 * list is rebuilt from this page. A success with a null list goes to the callback without a
	 * merge, while an empty list still runs the merge, the store and the notification. The comment
	 * and praise-and-thank versions below follow the same steps.
	 */
	public void refreshAt(final Context context, final ResultCallback<MessagesResponseBean> callback) {
		RefreshMessages action = new RefreshMessages(context, 20, Message.getTypeAt(), null);
		ActionTask.execute(action, MessagesResponseBean.class, new ResultCallback<MessagesResponseBean>() {
			public void actionFinished(ActionRequest request, ActionResponse response, MessagesResponseBean result) {
				if (ResponseBean.isSuccess(result)) {
					if (result.getMessages() != null) {
						mergeAt(result.getMessages(), true);
						storeMessages(context);
						NotificationCenter.getInstance().notify("NOTIFICATION_MESSAGE_NEW", null);
					}
				}
				if (callback != null)
					callback.actionFinished(request, response, result);
			}
		});
	}

	public void refreshComment(final Context context, final ResultCallback<MessagesResponseBean> callback) {
		RefreshMessages action = new RefreshMessages(context, 20, Message.getTypeComment(), null);
		ActionTask.execute(action, MessagesResponseBean.class, new ResultCallback<MessagesResponseBean>() {
			public void actionFinished(ActionRequest request, ActionResponse response, MessagesResponseBean result) {
				if (ResponseBean.isSuccess(result)) {
					if (result.getMessages() != null) {
						mergeComment(result.getMessages(), true);
						storeMessages(context);
						NotificationCenter.getInstance().notify("NOTIFICATION_MESSAGE_NEW", null);
					}
				}
				if (callback != null)
					callback.actionFinished(request, response, result);
			}
		});
	}

	public void refreshPraiseAndThank(final Context context, final ResultCallback<MessagesResponseBean> callback) {
		RefreshMessages action = new RefreshMessages(context, 20, Message.getTypePraiseAndThank(), null);
		ActionTask.execute(action, MessagesResponseBean.class, new ResultCallback<MessagesResponseBean>() {
			public void actionFinished(ActionRequest request, ActionResponse response, MessagesResponseBean result) {
				if (ResponseBean.isSuccess(result)) {
					if (result.getMessages() != null) {
						mergePraiseAndThank(result.getMessages(), true);
						storeMessages(context);
						NotificationCenter.getInstance().notify("NOTIFICATION_MESSAGE_NEW", null);
					}
				}
				if (callback != null)
					callback.actionFinished(request, response, result);
			}
		});
	}

	/**
	 * Works like refreshAt but passes 100 instead of 20. It then also trims the unread system list
	 * to ids present in this result, so unread system messages that fall outside this page stop
	 * counting as unread.
	 */
	public void refreshSystem(final Context context, final ResultCallback<MessagesResponseBean> callback) {
		RefreshMessages action = new RefreshMessages(context, 100, Message.getTypeSystem(), null);
		ActionTask.execute(action, MessagesResponseBean.class, new ResultCallback<MessagesResponseBean>() {
			public void actionFinished(ActionRequest request, ActionResponse response, MessagesResponseBean result) {
				if (ResponseBean.isSuccess(result)) {
					if (result.getMessages() != null) {
						mergeSystem(result.getMessages(), true);
						storeMessages(context);
						
						// The trim runs outside the lock and after storeMessages, so the saved
						// unread list is the untrimmed one until the next store.
						Set<Long> set = new HashSet<Long>();
						for (Message msg: result.getMessages()) {
							set.add(msg.getId());
						}
						newSystemIds.retainAll(set);
						NotificationCenter.getInstance().notify("NOTIFICATION_MESSAGE_NEW", null);
					}
				}
				if (callback != null)
					callback.actionFinished(request, response, result);
			}
		});
	}

	/**
	 * Sends DelMessage and changes local state only after the server reports success. The id then
	 * leaves all lists and the state is stored, with any exception swallowed so the caller's
	 * callback still runs. On failure the callback gets the failed result and nothing local
	 * changes.
	 */
	public void requestDeleteMessage(final Context context, final long messageId, final ResultCallback<ResponseBean> callback) {
		DelMessage action = new DelMessage(context, messageId);
		ResultCallback<ResponseBean> rs = new ResultCallback<ResponseBean>() {
			public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
				if (ResponseBean.isSuccess(result)) {
					try {
						deleteMessageLocal(messageId);
						storeMessages(context);
					}
					catch (Exception ex) {
					}
				}
				if (callback != null)
					callback.actionFinished(request, response, result);
			}
		};

		ActionTask.execute(action, ResponseBean.class, rs);
	}

	public int getNewPraiseAndThankCount() {
		return newPraiseAndThankIds.size();
	}

	/**
	 * Removes the id from all four unread lists because the kind is not passed in; an absent id is
	 * simply not removed. The notification goes out at once, but the store runs later on a
	 * background queue with the app context, so the file can briefly lag behind memory.
	 */
	public void setMessageRead(final long messageId) {
		synchronized (this) {
			newCommentIds.remove(messageId);
			newAtIds.remove(messageId);
			newPraiseAndThankIds.remove(messageId);
			newSystemIds.remove(messageId);
		}

		NotificationCenter.getInstance().notify("NOTIFICATION_MESSAGE_READ", null);

		BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
			@Override
			public void run() {
				storeMessages(AppManager.getInstance().getAppContext());
			}
		});
	}

	public int getNewSystemCount() {
		return newSystemIds.size();
	}

	/**
	 * Returns true when some unread system id has a cached message that Message.isBoon accepts;
	 * ids without a cached message are skipped. It iterates newSystemIds without the lock.
	 */
	public boolean hasNewBoon() {
		for (Long id: newSystemIds) {
			Message message = getCachedMessage(id);
			if (message != null && Message.isBoon(message))
				return true;
		}
		return false;
	}

	/**
	 * Clears every unread list under the lock, notifies, then stores on a background queue; the
	 * full lists and the cache are kept. The single-kind versions below do the same for one list
	 * each.
	 */
	public  void markAllRead() {
		synchronized (this) {
			newCommentIds.clear();
			newAtIds.clear();
			newPraiseAndThankIds.clear();
			newSystemIds.clear();
		}

		NotificationCenter.getInstance().notify("NOTIFICATION_MESSAGE_READ", null);

		BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
			@Override
			public void run() {
				storeMessages(AppManager.getInstance().getAppContext());
			}
		});
	}

	public  void markNewAtRead() {
		synchronized (this) {
			newAtIds.clear();
		}

		NotificationCenter.getInstance().notify("NOTIFICATION_MESSAGE_READ", null);

		BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
			@Override
			public void run() {
				storeMessages(AppManager.getInstance().getAppContext());
			}
		});
	}

	public  void markNewCommentRead() {
		synchronized (this) {
			newCommentIds.clear();
		}

		NotificationCenter.getInstance().notify("NOTIFICATION_MESSAGE_READ", null);

		BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
			@Override
			public void run() {
				storeMessages(AppManager.getInstance().getAppContext());
			}
		});
	}

	public  void markNewPraiseAndThankRead() {
		synchronized (this) {
			newPraiseAndThankIds.clear();
		}

		NotificationCenter.getInstance().notify("NOTIFICATION_MESSAGE_READ", null);

		BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
			@Override
			public void run() {
				storeMessages(AppManager.getInstance().getAppContext());
			}
		});
	}

	public  void markNewSystemRead() {
		synchronized (this) {
			newSystemIds.clear();
		}

		NotificationCenter.getInstance().notify("NOTIFICATION_MESSAGE_READ", null);

		BackgroundExecutor.runOnMultiThreadQueue(new Runnable() {
			@Override
			public void run() {
				storeMessages(AppManager.getInstance().getAppContext());
			}
		});
	}

	/**
	 * Rebuilds both at lists under the lock from CommonUtils.mergeOne results. With allUpdate true
	 * the full list is emptied first, so only the incoming ids feed its merge. The unread list is
	 * never emptied here, so unread ids survive a full refresh until they are marked read. Both
	 * lists are cleared and refilled from the merged results, not edited in place, and
	 * mergeComment, mergePraiseAndThank and mergeSystem follow the same steps.
	 */
	public synchronized void mergeAt(Collection<Long> list, Collection<Long> newList, boolean allUpdate) {
		if (allUpdate)
			atIds.clear();
		Collection<Long> tmp = CommonUtils.mergeOne(list, atIds);
		Collection<Long> tmp2 = CommonUtils.mergeOne(newList, newAtIds);
		atIds.clear();
		atIds.addAll(tmp);
		newAtIds.clear();
		newAtIds.addAll(tmp2);
	}

	public synchronized void mergeComment(Collection<Long> list, Collection<Long> newList, boolean allUpdate) {
		if (allUpdate)
			commentIds.clear();
		Collection<Long> tmp = CommonUtils.mergeOne(list, commentIds);
		Collection<Long> tmp2 = CommonUtils.mergeOne(newList, newCommentIds);
		commentIds.clear();
		commentIds.addAll(tmp);
		newCommentIds.clear();
		newCommentIds.addAll(tmp2);
	}

	public synchronized void mergePraiseAndThank(Collection<Long> list, Collection<Long> newList, boolean allUpdate) {
		if (allUpdate)
			praiseAndThankIds.clear();
		Collection<Long> tmp = CommonUtils.mergeOne(list, praiseAndThankIds);
		Collection<Long> tmp2 = CommonUtils.mergeOne(newList, newPraiseAndThankIds);
		praiseAndThankIds.clear();
		praiseAndThankIds.addAll(tmp);
		newPraiseAndThankIds.clear();
		newPraiseAndThankIds.addAll(tmp2);
	}

	public synchronized void mergeSystem(Collection<Long> list, Collection<Long> newList, boolean allUpdate) {
		if (allUpdate)
			systemIds.clear();
		Collection<Long> tmp = CommonUtils.mergeOne(list, systemIds);
		Collection<Long> tmp2 = CommonUtils.mergeOne(newList, newSystemIds);
		systemIds.clear();
		systemIds.addAll(tmp);
		newSystemIds.clear();
		newSystemIds.addAll(tmp2);
	}

}
