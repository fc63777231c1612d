/*
 * Supplies praise-and-thanks data to the message list in BaseMessageFragment. Its refresh, paging,
 * full id set and new id set hooks each forward to the MessageManager singleton. New items are
 * marked read in two places: when the list fetches them, and when a new-message notification
 * arrives, just after the list reloads.
 */
package com.valnovio.talrizo.module.message.praiseandthank;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.talrizo.core.bean.response.MessagesResponseBean;
import com.talrizo.core.business.message.MessageManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.valnovio.talrizo.R;
import com.valnovio.talrizo.module.message.BaseMessageFragment;

import java.util.Collection;

public class PraiseAndThankMessagesFragment extends BaseMessageFragment {
    @Override
    protected void refreshMessage(Context context, final int type, final ActionTask.ResultCallback<MessagesResponseBean> callback) {
        // The type argument is not passed on; only the context and a wrapping callback reach the
        // manager.
        MessageManager.getInstance().refreshPraiseAndThank(context, new ActionTask.ResultCallback<MessagesResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, MessagesResponseBean result) {
                // A null callback is allowed, and the result is then dropped.
                if (callback != null) {
                    callback.actionFinished(request, response, result);
                }
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The base init runs first so that the empty-state and load-more text views exist before
        // their texts are set.
        super.init(savedInstanceState);
        ((TextView)findViewById(R.id.noResultText)).setText("还未收到赞与答谢");
        ((TextView)findViewById(R.id.moreText)).setText("更多之前消息");
    }

    @Override
    protected void loadMoreMessage(Context context, long id, int type, ActionTask.ResultCallback<MessagesResponseBean> callback) {
        // The last id and the type pass through unchanged for paging.
        MessageManager.getInstance().loadMorePraiseAndThank(context, id, type, callback);
    }

    @Override
    protected Collection<Long> getAllMessages() {
        return MessageManager.getInstance().getAllPraiseAndThank();
    }

    @Override
    protected Collection<Long> fetchNewMessages() {
        Collection<Long> ids = MessageManager.getInstance().getNewPraiseAndThank();
        // The new ids are taken before the mark-read call, so the two steps must stay in this
        // order.
        MessageManager.getInstance().markNewPraiseAndThankRead();
        return ids;
    }

    @Override
    public void onNotification(String notification, Object data) {
        // Other notifications are ignored; on a new message the list reloads if ready, then the
        // new praise-and-thanks are marked read.
        if ("NOTIFICATION_MESSAGE_NEW".equals(notification)) {
            reloadUiIfReady();
            MessageManager.getInstance().markNewPraiseAndThankRead();
        }
    }
}
