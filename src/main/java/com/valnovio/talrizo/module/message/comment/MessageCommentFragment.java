/*
 * Supplies the comment-specific data sources and labels to a shared message-list base fragment,
 * sending every storage and network call to the MessageManager singleton. New comments are marked
 * read at three points: when fetched, after a refresh returns to a caller that supplied a
 * callback, and when a new-message notification arrives. The base class decides when each of these
 * hooks runs.
 */
package com.valnovio.talrizo.module.message.comment;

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

public class MessageCommentFragment extends BaseMessageFragment {


    @Override
    protected Collection<Long> fetchNewMessages() {
        // The new ids are taken before markNewCommentRead runs, and that earlier collection is
        // what gets returned.
        Collection<Long> allComment = MessageManager.getInstance().getNewComment();
        MessageManager.getInstance().markNewCommentRead();
        return allComment;
    }

    @Override
    protected Collection<Long> getAllMessages() {
        return MessageManager.getInstance().getAllComment();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        TextView noResultView = (TextView)findViewById(R.id.noResultText);
        // Replaces the base fragment's empty-list and load-more texts with comment-specific
        // labels.
        noResultView.setText("暂无评论");
        TextView moreTextView = (TextView)findViewById(R.id.moreText);
        moreTextView.setText("更多之前消息");
    }

    @Override
    protected void loadMoreMessage(Context context, long beforeId, int size, ActionTask.ResultCallback<MessagesResponseBean> callback) {
        MessageManager.getInstance().loadMoreComment(context, beforeId, size, callback);
    }

    @Override
    protected void refreshMessage(Context context, int size, final ActionTask.ResultCallback<MessagesResponseBean> callback) {
        MessageManager.getInstance().refreshComment(context, new ActionTask.ResultCallback<MessagesResponseBean>(){
            @Override
            public void actionFinished(ActionRequest request, ActionResponse resp, MessagesResponseBean result) {
                // Both marking read and forwarding depend on the caller's callback. With a null
                // callback the refresh result is dropped and nothing is marked read, whether the
                // request succeeded or not.
                if (callback!=null) {
                    MessageManager.getInstance().markNewCommentRead();
                    callback.actionFinished(request, resp, result);
                }
            }
        });
    }


    @Override
    public void onNotification(String s, Object sender) {
        // Only the new-message notification is handled. The UI reloads first (if ready), and the
        // new comments are marked read after that.
        if ("NOTIFICATION_MESSAGE_NEW".equals(s)) {
            reloadUiIfReady();
            MessageManager.getInstance().markNewCommentRead();
        }
    }

}
