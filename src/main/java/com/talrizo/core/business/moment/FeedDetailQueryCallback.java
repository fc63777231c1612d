/*
 * Last step of a check-in video feed send, run after the detail query by the new id. The feed list
 * gets the fetched feed, or the local one if the query failed, at index 0 and is stored. Listeners
 * then get the local feed, and the caller gets the original id reply.
 */
package com.talrizo.core.business.moment;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.NotificationCenter;
import com.talrizo.core.bean.response.FeedResponseBean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class FeedDetailQueryCallback
        implements ActionTask.ResultCallback<FeedResponseBean> {
    final FeedSendCallback sendCallback;
    final IdResponseBean   idBean;

    FeedDetailQueryCallback(FeedSendCallback sendCallback, IdResponseBean idBean) {
        this.sendCallback = sendCallback;
        this.idBean = idBean;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, FeedResponseBean resp) {
        this.sendCallback.task.feedManager.feeds.add(0, ResponseBean.isSuccess(resp) ? resp.getFeed() : this.sendCallback.task.feed);
        // The list is stored right after the insert so the new feed survives a restart before any
        // later refresh.
        this.sendCallback.task.feedManager.storeFeed(AppManager.getInstance().getAppContext());
        NotificationCenter.getInstance().notify("NOTIFICATION_FEED_SEND", this.sendCallback.task.feed);
        if (this.sendCallback.task.callback != null)
            this.sendCallback.task.callback.actionFinished(request, response, this.idBean);
    }
}
