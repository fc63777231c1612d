/*
 * Receives the outcome of the cancel-praise request that CommentListAdapter.cancelPraiseComment
 * sends for a FeedCommentBean, and keeps the button and comment it was created for.
 */
package com.valnovio.talrizo.module.comment;

import android.widget.TextView;

import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.ViewUtil;

class CancelFeedCallback implements ActionTask.ResultCallback<ResponseBean> {

    final TextView view;
    final CommentBean bean;

    CancelFeedCallback(TextView view, CommentBean bean) {
        this.view = view;
        this.bean = bean;
    }

    @Override
    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
        if (ResponseBean.isSuccess(responseBean)) {
            // On success the redraw is posted to the button, so updatePraiseButton runs on the UI
            // thread whatever thread delivers the result. On failure a network error is shown and
            // the button is left as it is.
            view.post(new CancelFeedRefresher(this));
        } else {
                ViewUtil.showNetworkError(view.getContext(), responseBean);
        }

    }
}
