/*
 * Shows the list of messages where the user was @-mentioned, filling the BaseMessageFragment hooks
 * with MessageManager's at-mention calls. New ids are read and then marked read. Each refresh with
 * a callback also marks them read, and so does each new-message notification.
 */
package com.valnovio.talrizo.module.message.at;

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

public class MessageAtFragment extends BaseMessageFragment {


    @Override
    protected Collection<Long> fetchNewMessages() {
        Collection<Long> ids = MessageManager.getInstance().getNewAt();
        MessageManager.getInstance().markNewAtRead();
        return ids;
    }

    @Override
    protected Collection<Long> getAllMessages() {
        return MessageManager.getInstance().getAllAt();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        ((TextView) findViewById(R.id.noResultText)).setText("还没有人@我");
        ((TextView) findViewById(R.id.moreText)).setText("更多之前消息");
    }

    @Override
    protected void loadMoreMessage(Context ctx, long fromId, int count, ActionTask.ResultCallback<MessagesResponseBean> resultCallback) {
        MessageManager.getInstance().loadMoreAt(ctx, fromId, count, resultCallback);
    }

    @Override
    public void onNotification(String action, Object obj) {
        if ("NOTIFICATION_MESSAGE_NEW".equals(action)) {
            reloadUiIfReady();
            MessageManager.getInstance().markNewAtRead();
        }
    }

    @Override
    protected void refreshMessage(Context ctx, int count, final ActionTask.ResultCallback<MessagesResponseBean> resultCallback) {
        MessageManager.getInstance().refreshAt(ctx, new ActionTask.ResultCallback<MessagesResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, MessagesResponseBean result) {
                if (resultCallback!=null) {
                    MessageManager.getInstance().markNewAtRead();
                    resultCallback.actionFinished(request, response, result);
                }
            }
        });
    }


}
