/*
 * Last step of a plan-based feed send, run after the new feed has been fetched by id. The fetched
 * feed goes to the front of the manager's feed list, the list is stored, and listeners are
 * notified. The caller's callback then receives the id reply from the send, not the fetched feed.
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

class FeedDetailCallback
        implements ActionTask.ResultCallback<FeedResponseBean> {
    final FeedSendWithPlanCallback sendCallback;
    final IdResponseBean           idBean;

    FeedDetailCallback(FeedSendWithPlanCallback sendCallback, IdResponseBean idBean) {
        this.sendCallback = sendCallback;
        this.idBean = idBean;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, FeedResponseBean resp) {
        // When the detail query fails, the feed built locally is inserted instead, and it already
        // carries its new id. The list therefore gains an entry either way.
        this.sendCallback.task.feedManager.feeds.add(0, ResponseBean.isSuccess(resp) ? resp.getFeed() : this.sendCallback.task.feed);
        this.sendCallback.task.feedManager.storeFeed(AppManager.getInstance().getAppContext());
        // The notification always carries the locally built feed, even when the fetched one was
        // the one inserted.
        NotificationCenter.getInstance().notify("NOTIFICATION_FEED_SEND", this.sendCallback.task.feed);
        if (this.sendCallback.task.callback != null) {
            this.sendCallback.task.callback.actionFinished(request, response, this.idBean);
        }
    }
}
