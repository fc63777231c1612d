/*
 * Posts a comment on a feed item by handing the stored srcId and the comment to FeedManager, then
 * passes the server's ResponseBean on to the caller's callback.
 */
package com.valnovio.talrizo.module.comment.edit;

import android.content.Context;

import com.talrizo.core.app.Model;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.moment.FeedManager;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

class FeedModel extends XModel {
    protected FeedModel(long srcId) {
        super(srcId);
    }

    @Override
    protected void sendComment(Context context, CommentBean commentBean, final Model.ICallback2 callback) {
        FeedManager.getInstance().requestCommentFeed(context,  srcId, commentBean, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                // The callback may be null, in which case the comment is still sent and the result
                // is dropped; the result is passed on unchecked, so it may be null or a failure.
                if (callback!=null) {
                    callback.onActionFinish(result);
                }
            }
        });
    }
}
