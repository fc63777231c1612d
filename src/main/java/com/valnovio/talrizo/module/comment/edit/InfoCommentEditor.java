/*
 * Edits a comment on an info item, caching the draft in CommentCache by info id and replied-to
 * comment id and sending it with InfoManager. The long target id is cut to int for every cache
 * call and network call.
 */
package com.valnovio.talrizo.module.comment.edit;

import android.content.Context;

import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.InfoCommentBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.infos.InfoManager;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;
import com.talrizo.core.network.action.ActionTask;
import com.valnovio.talrizo.business.CommentCache;

class InfoCommentEditor extends CommentEditor {
    protected InfoCommentEditor(long infoId, Long toCommentId) {
        super(infoId, toCommentId);
    }

    @Override
    void clearCache() {
        // Clearing writes null over the draft under the same int id and reply id that saveCache
        // uses.
        CommentCache.getInstance().cacheInfoComment((int)targetId, this.toCommentId, null);
    }

    @Override
    void saveCache() {
        CommentCache.getInstance().cacheInfoComment((int)targetId, this.toCommentId, getComment());
    }

    @Override
    CommentBean onCreateComment(long targetId, Long toCommentId) {
        CommentBean cacheBean = CommentCache.getInstance().getInfoCommentCache((int)targetId, toCommentId);
        if (cacheBean == null) {
            // Built from the parameters, which equal the base fields at this point; the new
            // InfoCommentBean carries the info id and reply id.
            cacheBean = new InfoCommentBean();
            cacheBean.setId(targetId);
            cacheBean.setToCommentId(toCommentId);
        }
        return cacheBean;
    }

    @Override
    protected void sendComment(Context context, final ResponseCallback callback) {
        InfoManager.getInstance().sendCommentInfo(context, (int) targetId, getComment(), new ActionTask.ResultCallback<ResponseBean>() {
            @Override
            public void actionFinished(ActionRequest actionRequest, ActionResponse actionResponse, ResponseBean responseBean) {
                // The response goes to the callback unchanged; success is left for the caller to
                // judge.
                if (callback!=null) {
                    callback.onActionFinish(responseBean);
                }
            }
        });
    }
}
