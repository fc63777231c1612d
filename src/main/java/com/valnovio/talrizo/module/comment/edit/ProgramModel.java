/*
 * Posts a comment on a program through ProgramManager, passing srcId narrowed to int, and hands
 * the server's ResponseBean to the caller's callback.
 */
package com.valnovio.talrizo.module.comment.edit;

import android.content.Context;

import com.talrizo.core.app.Model;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

class ProgramModel extends XModel {
    protected ProgramModel(long srcId) {
        super(srcId);
    }

    @Override
    protected void sendComment(Context context, CommentBean commentBean,  final Model.ICallback2 callback) {
        ProgramManager.getInstance().sendCommentProgram(context, (int)srcId, commentBean, new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse response, ResponseBean result) {
                // With a null callback the request still goes out and the result is dropped; a
                // non-null callback gets the result as it came back, success or not.
                if (callback!=null) {
                    callback.onActionFinish(result);
                }
            }
        });
    }

}
