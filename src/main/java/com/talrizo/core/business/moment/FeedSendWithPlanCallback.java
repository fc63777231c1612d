/*
 * Handles the reply to a plan-based feed send and mirrors FeedSendCallback step for step. On
 * success it updates the check-in status for train channel 1, adds one to the user feed count,
 * stores the id and queries the full feed with FeedDetailCallback. On failure the caller gets the
 * reply directly.
 */
package com.talrizo.core.business.moment;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.UserStatBean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.business.common.ContextManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;

class FeedSendWithPlanCallback
        implements ActionTask.ResultCallback<IdResponseBean> {
    final FeedSendWithPlanTask task;

    FeedSendWithPlanCallback(FeedSendWithPlanTask task) {
        this.task = task;
    }

    @Override
    public void actionFinished(ActionRequest request, ActionResponse response, IdResponseBean resp) {
        if ((response.isSuccess()) && (resp != null) && (resp.isSuccess())) {
            if (this.task.feed.getTrainChanel() == 1) {
                // Status 2 is sent with a null callback, so this update is not awaited and its
                // result does not affect the send.
                this.task.feedManager.tvUpdateDakaStatus(this.task.context, this.task.feed.getUuid(), 2, null);
            }
            UserStatBean userStat = ContextManager.getInstance().getUserStat();
            if (userStat != null) {
                userStat.setFeedCount(userStat.getFeedCount() + 1);
            }
            // The id must be stored before the query, because FeedDetailCallback may fall back to
            // this feed object.
            this.task.feed.setId(resp.getId());
            this.task.feedManager.queryFeedById(AppManager.getInstance().getAppContext(), resp.getId(), new FeedDetailCallback(this, resp));
        } else {
            if (this.task.callback != null) {
                this.task.callback.actionFinished(request, response, resp);
            }
        }
    }
}
