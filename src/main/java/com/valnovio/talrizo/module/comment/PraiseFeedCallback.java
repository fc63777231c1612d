/*
 * Receives the outcome of the praise request that CommentListAdapter.praiseComment sends for a
 * FeedCommentBean, and keeps the button and comment it was created for.
 */
package com.valnovio.talrizo.module.comment;

import android.widget.TextView;

import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.util.ViewUtil;

class PraiseFeedCallback implements ActionTask.ResultCallback<ResponseBean> {

    final TextView view;
    final CommentBean bean;

    PraiseFeedCallback(TextView view, CommentBean bean) {
        this.view = view;
        this.bean = bean;
    }

    @Override
    public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
        if (ResponseBean.isSuccess(responseBean)) {
            // On success the redraw is posted to the button, so updatePraiseButton runs on the UI
            // thread whatever thread delivers the result. On failure a network error is shown and
            // the button is left as it is.
            view.post(new PraiseFeedRefresher(this));
        } else {
            ViewUtil.showNetworkError(view.getContext(), responseBean);
        }
    }
}
