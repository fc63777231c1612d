/*
 * Edits a comment on a program. Drafts live in CommentCache, keyed by the program id as int and
 * the replied-to comment id, and sendComment posts the current bean through ProgramManager,
 * passing the raw response to the callback.
 */
package com.valnovio.talrizo.module.comment.edit;

import android.content.Context;

import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.ProgramCommentBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.valnovio.talrizo.business.CommentCache;

class ProgramCommentEditor extends CommentEditor {
    protected ProgramCommentEditor(long planId, Long toCommentId) {
        super(planId, toCommentId);
    }

    @Override
    void clearCache() {
        // A null entry removes the program draft for this reply target.
        CommentCache.getInstance().cacheProgramComment((int)targetId, this.toCommentId, null);
    }

    @Override
    void saveCache() {
        CommentCache.getInstance().cacheProgramComment((int)targetId, this.toCommentId, getComment());
    }

    @Override
    CommentBean onCreateComment(long targetId, Long toCommentId) {
        CommentBean cacheBean = CommentCache.getInstance().getProgramCommentCache((int)targetId, toCommentId);
        // Restores a saved draft when one exists; otherwise a new ProgramCommentBean carries the
        // program id and reply id. For example, program 7 with no reply id yields a new bean with
        // id 7 and a null reply id.
        if (cacheBean == null) {
            cacheBean = new ProgramCommentBean();
            cacheBean.setId(targetId);
            cacheBean.setToCommentId(toCommentId);
        }
        return cacheBean;
    }

    @Override
    protected void sendComment(Context context, final ResponseCallback callback) {
        ProgramManager.getInstance().sendCommentProgram(context, (int)targetId, this.getComment(), new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                // Nothing here clears the cache after sending; clearCache must be called
                // separately.
                if (callback != null) {
                    callback.onActionFinish(responseBean);
                }
            }
        });
    }
}
