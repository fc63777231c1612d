/*
 * Binds the shared message-list fragment to MessageManager's comment feed. Each override forwards
 * to the matching comment call on the singleton for new ids, all ids, paging and refresh, so
 * BaseMessageFragment drives all UI and state.
 */
package com.valnovio.talrizo.module.message;

import android.content.Context;

import com.talrizo.core.bean.response.MessagesResponseBean;
import com.talrizo.core.business.message.MessageManager;
import com.talrizo.core.network.action.ActionTask;

import java.util.Collection;

public class AtAndCommentMessagesFragment extends BaseMessageFragment {


    @Override
    protected Collection<Long> fetchNewMessages() {
        return MessageManager.getInstance().getNewComment();
    }

    @Override
    protected Collection<Long> getAllMessages() {
        return MessageManager.getInstance().getAllComment();
    }

    @Override
    protected void loadMoreMessage(Context context, long lastMessageId, int pageSize, ActionTask.ResultCallback<MessagesResponseBean> resultCallback) {
        MessageManager.getInstance().loadMoreComment(context, lastMessageId, pageSize, resultCallback);
    }

    @Override
    protected void refreshMessage(Context context, int pageSize, ActionTask.ResultCallback<MessagesResponseBean> resultCallback) {
        MessageManager.getInstance().refreshComment(context, resultCallback);
    }


}
