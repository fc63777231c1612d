/*
 * Holds the message list for the message screen, together with a cache of the users those messages
 * refer to, keyed by user id. setMessage replaces the list and addMessage appends to it. Either
 * then calls updateUser, which collects user ids from each message according to its type and
 * fetches those users. The fetch callback fills the cache and calls notifyModelUpdate.
 * setAllMessageRead marks every message read, asks MessageManager to store messages, and posts a
 * message-update notification. The list-changing methods synchronize on the model instance.
 */
package com.valnovio.talrizo.module.message;

import android.content.Context;

import com.talrizo.core.app.App;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.UserBean;
import com.talrizo.core.bean.message.Message;
import com.talrizo.core.bean.message.content.MessageCommentGroupTopic;
import com.talrizo.core.bean.message.content.MessageFollow;
import com.talrizo.core.bean.message.content.MessagePraiseFeed;
import com.talrizo.core.bean.message.content.MessagePraiseTopic;
import com.talrizo.core.bean.message.content.MessageReplyFeedComment;
import com.talrizo.core.bean.message.content.MessageReplyGroupTopicComment;
import com.talrizo.core.bean.message.content.MessageReplyInfoComment;
import com.talrizo.core.bean.message.content.MessageReplyProgramComment;
import com.talrizo.core.bean.message.content.MessageThankPraiseFeed;
import com.talrizo.core.bean.message.content.MessageThankPraiseTopic;
import com.talrizo.core.business.message.MessageManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Model extends com.talrizo.core.app.Model {

    /**
     * The list is mutated only while holding the model's monitor. Readers of getMessages get this
     * same list object.
     */
    private List<Message> messages = new ArrayList<Message>();
    /**
     * A ConcurrentHashMap lets the fetch callback insert users while other code reads the map,
     * without taking the model's lock.
     */
    private Map<Long, UserBean> users = new ConcurrentHashMap<Long, UserBean>();

    /**
     * Clears first, so a null argument leaves an empty list, and then refetches users for the new
     * contents.
     */
    public synchronized void setMessage(Context context, List<Message> messages) {
        this.messages.clear();
        if (messages != null) this.messages.addAll(messages);
        updateUser(context);
    }

    /**
     * A null argument appends nothing. updateUser still runs over the whole list, so users for
     * messages that were already present are requested again.
     */
    public synchronized void addMessage(Context context, List<Message> messages) {
        if (messages != null) this.messages.addAll(messages);
        updateUser(context);
    }

    /**
     * Returns the live list rather than a copy, so callers see later changes and bypass the
     * synchronized methods.
     */
    public List<Message> getMessages() {
        return messages;
    }

    public Map<Long, UserBean> getUsers() {
        return users;
    }


    /**
     * Only the read flags are changed under the lock. Storing and notifying happen afterwards, so
     * the notification is posted even if storing throws.
     */
    public void setAllMessageRead() {
        synchronized (Model.this) {
            for (Message message : messages) {
                message.setRead(true);
            }
        }
        try {
            // Any exception from storing is caught and ignored, so the notification below always
            // runs.
            MessageManager.getInstance().storeMessages(App.currentApp().getApplicationContext());
        }catch (Exception e) {
        }
        // Listeners registered for "NOTIFICATION_MESSAGE_UPDATE" are told about the change with no
        // payload.
        NotificationCenter.getInstance().notify("NOTIFICATION_MESSAGE_UPDATE", null);
    }

    /**
     * Removes only the first message whose id matches; if none matches, the list is unchanged.
     */
    public synchronized void removeMessage(Message message) {
        for(int i=0;i<messages.size(); i++) {
            Message m = messages.get(i);
            if (message.getId() == m.getId()) {
                messages.remove(i);
                break;
            }
        }
    }

    /**
     * Builds one id list over all current messages and makes a single fetchUsers call; ids are not
     * deduplicated, so two messages from the same user add that id twice.
     */
    private void updateUser(Context context) {
        if (messages != null) {
            List<Long> userIds = new ArrayList<Long>();
            for (Message message : messages) {
                // An exception while reading one message's content is caught per message, so only
                // that message's ids are skipped and the loop continues.
                try {
                    // Types 1 to 3 add the author and, when present, the replied-to user. Type 6
                    // adds both sides of a follow. Types 4, 5 and 8 to 16 add one user id each.
                    // Type 7 adds none, and other types are ignored.
                    switch (message.getType()) {
                        case 1:
                            MessageReplyInfoComment ric = message.messageReplyInfoComment();
                            userIds.add(ric.getUserId());
                            if (ric.getToUserId() != null) userIds.add(ric.getToUserId());
                            break;
                        case 2:
                            MessageReplyProgramComment rpc = message.messageReplyProgramComment();
                            userIds.add(rpc.getUserId());
                            if (rpc.getToUserId() != null) userIds.add(rpc.getToUserId());
                            break;
                        case 3:
                            MessageReplyFeedComment rfc = message.messageReplyFeedComment();
                            userIds.add(rfc.getUserId());
                            if (rfc.getToUserId() != null) userIds.add(rfc.getToUserId());
                            break;
                        case 4:
                            MessagePraiseFeed pf = message.messagePraiseFeed();
                            userIds.add(pf.getUserId());
                            break;
                        case 5:
                            MessageThankPraiseFeed tpf = message.messageThankPraiseFeed();
                            userIds.add(tpf.getUserId());
                            break;
                        case 6:
                            MessageFollow follow = message.messageFollow();
                            userIds.add(follow.getFromUserId());
                            userIds.add(follow.getToUserId());
                            break;
                        case 7:
                            // The system-message content is read but its result is discarded, so
                            // type 7 messages add no user ids.
                            message.messageSystem();
                            break;
                        case 8:
                            MessageCommentGroupTopic mContent = message.messageCommentGroupTopic();
                            userIds.add(mContent.getUserId());
                            break;
                        case 9:
                            MessageReplyGroupTopicComment mContent2 = message.messageReplyGroupTopicComment();
                            userIds.add(mContent2.getUserId());
                            break;
                        case 10:
                            MessagePraiseTopic mContent3 = message.messagePraiseTopic();
                            userIds.add(mContent3.getUserId());
                            break;
                        case 11:
                            MessageThankPraiseTopic mContent4 = message.messageThankPraiseTopic();
                            userIds.add(mContent4.getUserId());
                            break;
                        case 12:
                            userIds.add(message.getMessageContent().getUserId());
                            break;
                        case 13:
                            userIds.add(message.getMessageContent().getUserId());
                            break;
                        case 14:
                            userIds.add(message.getMessageContent().getUserId());
                            break;
                        case 15:
                            userIds.add(message.getMessageContent().getUserId());
                            break;
                        case 16:
                            userIds.add(message.getMessageContent().getUserId());
                            break;
                    }
                } catch (Exception e) {
                }
            }
            // Users in the reply are merged into the cache by id, replacing any earlier entry, and
            // users not returned stay cached.
            UserManager.getInstance().fetchUsers(context, userIds, new ActionTask.ResultCallback<List<UserBean>>() {
                @Override
                public void actionFinished(ActionRequest request, ActionResponse response, List<UserBean> result) {
                    if (result != null) {
                        for (UserBean u : result) {
                            users.put(u.getId(), u);
                        }
                    }

                    // The model update is signalled even when the result is null, so listeners
                    // redraw with whatever users are already cached.
                    notifyModelUpdate();
                }
            });
        }
    }
}
