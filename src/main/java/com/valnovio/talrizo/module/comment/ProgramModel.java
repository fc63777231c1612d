/*
 * Keeps the comment list and hot comments of a program in the shared XModel state, using
 * ProgramManager for cached data and network requests. srcId is cast to int for every manager
 * call. The constructor fills both lists from cache when no start comment id is given; otherwise
 * the lists start empty and paging begins from fromId + 1. refresh, loadMore and refreshHot update
 * lists and counts only on success, call updateUsers, and always report the success flag to a
 * non-null callback. The comment-update notification reloads both lists from cache.
 */
package com.valnovio.talrizo.module.comment;

import android.content.Context;

import com.talrizo.core.app.Model;
import com.talrizo.core.bean.CommentBean;
import com.talrizo.core.bean.ProgramCommentBean;
import com.talrizo.core.bean.response.ProgramCommentsResponseBean;
import com.talrizo.core.bean.response.ResponseBean;
import com.talrizo.core.business.program.ProgramManager;
import com.talrizo.core.network.action.ActionTask;
import com.talrizo.core.network.action.ActionRequest;
import com.talrizo.core.network.action.ActionResponse;

public class ProgramModel extends XModel<ProgramCommentBean> {
    /**
     * Set from the server's last flag, the size of the returned page and pageSize, and only after
     * a successful refresh or loadMore.
     */
    boolean hasMore;

    ProgramModel(long srcId, Long fromId) {
        super(srcId, fromId);
        // Cached program comments are shown immediately only when the model is not anchored to a
        // start comment.
        if (fromId==null) {
            setItems(ProgramManager.getInstance().getCachedProgramComments((int)srcId));
            setHotItems(ProgramManager.getInstance().getCachedHotComments((int)srcId));
        }
    }

    @Override
    void refresh(final Context context, final Model.ICallback callback) {
        ProgramManager.getInstance().requestRefreshComments(context, (int)srcId, pageSize, new ActionTask.ResultCallback<ProgramCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse httpResponse, ProgramCommentsResponseBean responseBean) {
                // If the request fails, the model keeps its current lists and the callback
                // receives false.
                boolean success = ResponseBean.isSuccess(responseBean);
                if (success) {
                    // A missing total leaves the stored count as it was.
                    if (responseBean.getTotal() != null) {
                        setAllItemsCount(responseBean.getTotal());
                    }
                    // The list is replaced, so paging restarts after the last comment of this
                    // page.
                    setItems(responseBean.getComments());
                    hasMore = ResponseBean.hasMore(responseBean.isLast(), responseBean.getComments() , pageSize);
                    updateUsers(context);
                }
                if (callback != null) {
                    callback.onActionFinish(success);
                }
            }
        });
    }

    @Override
    void loadMore(final Context context, final Model.ICallback callback) {
        // getLastId supplies the cursor: the id of the last held comment, or fromId + 1 when the
        // list is empty.
        ProgramManager.getInstance().requestLoadMoreComments(context, (int)srcId, getLastId(), pageSize, new ActionTask.ResultCallback<ProgramCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse httpResponse, ProgramCommentsResponseBean responseBean) {
                boolean success = ResponseBean.isSuccess(responseBean);
                if (success) {
                    if (responseBean.getTotal() != null) {
                        setAllItemsCount(responseBean.getTotal());
                    }
                    // This page is appended after the existing comments, moving the cursor to its
                    // last id.
                    addItems(responseBean.getComments());
                    hasMore = ResponseBean.hasMore(responseBean.isLast(), responseBean.getComments() , pageSize);
                    updateUsers(context);
                }
                if (callback != null) {
                    callback.onActionFinish(success);
                }
            }
        });
    }

    @Override
    boolean hasMore() {
        return hasMore;
    }

    @Override
    void onCommentUpdate() {
        setItems(ProgramManager.getInstance().getCachedProgramComments((int)srcId));
        setHotItems(ProgramManager.getInstance().getCachedHotComments((int)srcId));
    }

    @Override
    void refreshHot(final Context context, final Model.ICallback callback) {
        // The hot request always begins at offset 0 with pageSize entries; getHotItems later caps
        // what is shown at three.
        ProgramManager.getInstance().loadHotPage(context, (int) srcId, 0, pageSize, new ActionTask.ResultCallback<ProgramCommentsResponseBean>() {
            @Override
            public void actionFinished(ActionRequest request, ActionResponse httpResponse, ProgramCommentsResponseBean responseBean) {
                boolean success = ResponseBean.isSuccess(responseBean);
                if (success) {
                    // The hot list is replaced before its total is stored; the two writes are
                    // independent, so their order does not change the result.
                    setHotItems(responseBean.getComments());
                    if (responseBean.getTotal() != null) {
                        setAllHotItemsCount(responseBean.getTotal());
                    }
                    updateUsers(context);
                }
                if (callback != null) {
                    callback.onActionFinish(success);
                }
            }
        });
    }

    @Override
    CommentBean getCommentBeanFromCache(long commentId) {
        return ProgramManager.getInstance().getCachedProgramComment(commentId);
    }
}
