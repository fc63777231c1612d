/*
 * Posts a comment on a group topic through GroupManager. Unlike the other sending models it also
 * needs the topic's group and author ids, and the IdResponseBean it gets back goes straight to the
 * caller's callback.
 */
package com.valnovio.talrizo.module.comment.edit;

import android.content.Context;

import com.talrizo.core.app.Model;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.response.IdResponseBean;
import com.talrizo.core.business.group.GroupManager;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

public class TopicModel extends XModel {
    long groupId;
    long autherId;
    /**
     * Holds the same value as the inherited srcId; the request below reads this copy.
     */
    long topicId;

    /**
     * groupId and autherId arrive boxed but are unboxed into long fields, so passing null for
     * either throws a NullPointerException here.
     */
    protected TopicModel(long srcId, Long groupId, Long autherId) {
        super(srcId);
        this.topicId = srcId;
        this.groupId = groupId;
        this.autherId = autherId;
    }

    @Override
    void sendComment(Context context, CommentBean commentBean, final Model.ICallback2 callback) {
        GroupManager.getInstance().commentGroupTopicRequest(context,topicId,commentBean,groupId,autherId, new ActionTask.ResultCallback<IdResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, IdResponseBean result) {
                // A null callback still sends the comment; the result is then dropped.
                if (callback!=null) {
                    callback.onActionFinish(result);
                }
            }
        });
    }
}
